/*
 * Saves the parts of one MMS as rows of the sensitive_mmsc table, running one prepared INSERT per
 * part in iteration order. A caller that supplies a connection owns its commit and close. If the
 * caller passes null, the method opens, commits and closes its own connection.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.client.MMSContent;
import com.alteto.meip.util.log.TraceFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

public class SSTMMSCDB {
	private static String PN = "[SSTMMSCDB] ";

	/**
	 * 记录彩信内容
	 * 
	 * @param contents
	 *            彩信内容集合(MMSContent)
	 * @param mId
	 *            彩信唯一标识
	 * @param connection
	 *            数据库连接,为null时自行获取连接并提交
	 * @return 写入的内容条数
	 * @throws Exception
	 */
	public static int append(Collection contents, String mId, Connection connection) throws Exception {
		// A null or empty collection returns 0 without opening a connection.
		if (contents != null && contents.size() > 0) {
			String tblName = "sensitive_mmsc";
			Connection conn = null;
			PreparedStatement ps = null;
			try {
				StringBuffer sql = new StringBuffer();
				sql.append("INSERT INTO ");
				sql.append(tblName);
				sql.append("(FMMSS_ID,FNUMBER,FCONTENTID,FTYPE,FCONTENT)");
				sql.append("VALUES(?,?,?,?,?)");

				if (connection == null) {
					conn = DatabaseManager.getConnection();
					// Autocommit is off, so on an owned connection all parts commit together or
					// not at all.
					conn.setAutoCommit(false);
				}
				else {
					conn = connection;
				}
				ps = conn.prepareStatement(sql.toString());
				int num = 1;
				for (Iterator iter = contents.iterator(); iter.hasNext();) {
					MMSContent content = (MMSContent) iter.next();
					ps.setString(1, mId);
					// FNUMBER is the 1-based position of the part, so the third content gets 3.
					ps.setInt(2, num);
					ps.setString(3, content.getContentId());
					ps.setInt(4, content.getType());
					// getContent() must not be null, because both the stream and its length read
					// the byte array.
					InputStream in = new ByteArrayInputStream(content.getContent());
					ps.setBinaryStream(5, in, content.getContent().length);
					ps.execute();
					num ++;
				}
				if (connection == null) {
					conn.commit();
				}
				return contents.size();
			}
			catch (SQLException se) {
				TraceFactory.getTrace().trace(PN+"[append] insertSendSSTCMMS.e: "+se+", ecode: "+se.getErrorCode()+", estat: "+se.getSQLState(), 8);
				TraceFactory.getTrace().trace(se, 8);
				throw se;
			}
			catch (Exception e) {
				TraceFactory.getTrace().trace(PN+"[append] insertSendSSTCMMS status.e: "+e, 8);
				TraceFactory.getTrace().trace(e, 8);
				throw e;
			}
			catch (Error err) {
				TraceFactory.getTrace().trace(PN+"[append] insertSendSSTCMMS status.e: "+err, 8);
				throw err;
			}
			finally {
				if (connection == null) {
					try {
						// After a commit the rollback has nothing left to undo, and after a
						// failure it discards the parts inserted so far. Errors here are swallowed
						// so the original exception propagates.
						conn.rollback();
						conn.setAutoCommit(true);
					}
					catch (Exception e4) {
					}
				}
				try {
					if (ps != null) ps.close();
				}
				catch (Exception e3) {
				}
				try {
					if (connection == null) {
						conn.close();
					}
				}
				catch (Exception e5) {
				}
			}
		}
		return 0;
	}
}
