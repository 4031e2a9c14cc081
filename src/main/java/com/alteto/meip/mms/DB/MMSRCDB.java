/*
 * Inserts each item of an MMS content collection as one row (message id, sequence number, content
 * id, type, binary content) into a table resolved from a prefix. The public overload fixes the
 * prefix "MMSRC_" and the id column FMMSR_ID. When the caller passes a connection, the rows stay
 * in the caller's transaction and the connection is left open and uncommitted. When it passes
 * null, the method opens, commits and closes its own connection.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.client.MMSContent;
import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.util.log.TraceFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

public class MMSRCDB {
	private static String PN = "[MMSRCDB] ";

	/**
	 * 功能描述：   得到彩信内容表表名，插入彩信中的文件内容。
	 *        
	 * 输入参数：   Collection mContentList Mms contents
	 */
	public static int append(Collection mContentList, String mId, Connection connection) throws Exception {
		return append(mContentList, mId, connection, "MMSRC_", "FMMSR_ID");
	}

	/**
	 * 插入彩信中的文件内容到以 tablePrefix 开头的当期内容表, idColumn 为彩信编号列(发送的彩信内容表也用此方法)
	 */
	static int append(Collection mContentList, String mId, Connection connection, String tablePrefix, String idColumn) throws Exception {
		// A null or empty collection returns 0 before any SQL is built or any connection is used.
		if (mContentList == null || mContentList.size() <= 0)
			return 0;
		final String tblName = MMSUtil.getTableName(tablePrefix);
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("INSERT INTO ");
			sql.append(tblName);
			sql.append("(" + idColumn + ",FNUMBER,FCONTENTID,FTYPE,FCONTENT)");
			sql.append("VALUES(?,?,?,?,?)");
			//取接口层的数据库连接
			if(connection == null){
				conn = DatabaseManager.getConnection();
				conn.setAutoCommit(false);
			} else {
				conn = connection;
			}
			pStmt = conn.prepareStatement(sql.toString());
			// FNUMBER counts from 1 in iterator order, so three contents get 1, 2 and 3.
			int i = 1;
			for (Iterator cI = mContentList.iterator(); cI.hasNext(); ) {
				MMSContent mContent = (MMSContent) cI.next();
				pStmt.setString(1, mId); //FMMSR_ID
				pStmt.setInt(2, i++); //FNUMBER
				// A null or empty content id is stored as the literal "no contentID".
				if (mContent.getContentId() != null && !mContent.getContentId().equals(""))
					pStmt.setString(3, mContent.getContentId());  //FCONTENTID
				else
					pStmt.setString(3, "no contentID");
				pStmt.setInt(4, mContent.getType());
				InputStream is= new ByteArrayInputStream(mContent.getContent());
				// The stream length is the exact byte count of the content array.
				pStmt.setBinaryStream(5, is, mContent.getContent().length);
				pStmt.execute();
			}
			//若接口层没有传连接过来,则自行提交
			if(connection == null)
				conn.commit();
			// Equals the number of rows inserted, because any failing row throws before this
			// point.
			return mContentList.size();
		} catch (SQLException ex) {
			TraceFactory.getTrace().trace(PN + "[append] insertReceiveMMS.e: " + ex 
                    + ", ecode: " + ex.getErrorCode()
                    + ", estat: "+ ex.getSQLState(), 8 );
			TraceFactory.getTrace().trace(ex, 8 );
			throw ex;
		}catch (Exception e) {
			TraceFactory.getTrace().trace(PN + "[append] insertReceiveMMS status.e: " + e, 8 );
			TraceFactory.getTrace().trace(e, 8 );
			throw e;
		}catch( Error err ){
			TraceFactory.getTrace().trace( PN +"[append] insertReceiveMMS status.e: "+err, 8 );
			throw err;
		}finally {
			// Only for a self-opened connection: after a successful commit the rollback has
			// nothing pending, and after a failure it discards the rows already inserted.
			if(connection == null) {
				try {
					conn.rollback();
					conn.setAutoCommit(true);
				} catch (Exception ex) {
				}
			}
			try {
				pStmt.close();
			} catch (Exception ex) {
			}
			// a connection passed in by the caller is left open for the caller to commit
			if(connection == null) {
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
		}
	}
	
	
}
