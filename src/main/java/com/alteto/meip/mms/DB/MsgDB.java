/*
 * Reads and writes MMS receiver rows in the table that MMSUtil.getTableName builds from the MMSST_
 * prefix. update and append turn each array element into one SQL string and send the whole array
 * through DBUtil.executeBatch. findMMSID runs a single query on a connection it opens and closes
 * itself. Text values go through escapeSql or DBUtil.addStringToSql, while numbers and timestamps
 * are concatenated as given.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.client.Define;
import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.mms.client.ReportInfo;
import com.alteto.meip.mms.info.MsgInfo;
import com.alteto.meip.util.log.TraceFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class MsgDB {

	private static String PN = "[MSGDB] ";

	/**
	 * 更新状态报告的接口信息
	 * 
	 * @param	reportInfos	状态报告实体数组,需要包含消息ID、手机号、状态、完成时间字段
	 * @return	ReportInfo[] 更新成功的信息实体
	 * @exception Exception 失败
	 */
	public static ReportInfo[] update(ReportInfo[] reportInfos) throws Exception {
		
		// A null or empty array returns null before any SQL is built, the same result as when
		// executeBatch returns null.
		if (reportInfos == null || reportInfos.length <= 0)
			return null;

		String[] sqls = new String[reportInfos.length];
		String tblName = MMSUtil.getTableName("MMSST_");
		try {
			TraceFactory.getTrace().trace(PN+"[update]Batch update receiver["+reportInfos.length+"]", 1);
			String sql = "";
			for(int k=0;k<reportInfos.length;k++) {
				ReportInfo reportInfo = reportInfos[k];
				// The FMSTATUS!=STATUS_DELIVERED condition means a row that is already delivered
				// matches nothing, so a later report cannot overwrite it.
				sql = "update "+tblName+" set "
					+"FMSTATUS="+reportInfo.getState()+","
					+"FREC_TIME="+DatabaseManager.getTimestampSqlString(reportInfo.getDoneTime())
					+" where "
					+"FMSGID='"+escapeSql(reportInfo.getMessageId())+"' and "
					+"FMOBILE='"+escapeSql(reportInfo.getMobile())+"'"
					+" and FMSTATUS!="+Define.STATUS_DELIVERED;
				sqls[k]=sql;
			}
			// The list holds Integer positions into sqls, which line up with reportInfos because
			// both arrays are filled at the same index k.
			ArrayList notMatchedIndexes = DBUtil.executeBatch(sqls,null);
			if(notMatchedIndexes==null) {
				Main.isSecondInterfaceOK();
				return null;
			}
			Main.isSecondInterfaceOK();
			// Maps each returned position back to its report. For example, positions [0, 2] for
			// three reports give an array holding reports 0 and 2, and an empty list gives an
			// empty array, not null.
			ReportInfo[] notMatched = new ReportInfo[notMatchedIndexes.size()];
			for(int i=0;i<notMatchedIndexes.size();i++)
				notMatched[i]=reportInfos[((Integer)notMatchedIndexes.get(i)).intValue()];
			return notMatched;
		}
		catch (SQLException se) {
			TraceFactory.getTrace().trace(PN+"[update] updateBatchReceiver.e: "+se+", ecode: "+se.getErrorCode()+", estat: "+se.getSQLState(), 8);
			TraceFactory.getTrace().trace(se, 8);
			throw se;
		}
		catch (Exception e) {
			TraceFactory.getTrace().trace(PN+"[update] updateBatchReceiver status.e: "+e, 8);
			TraceFactory.getTrace().trace(e, 8);
			throw e;
		}
		catch (Error err) {
			TraceFactory.getTrace().trace(PN+"[update] updateBatchReceiver status.e: "+err, 8);
			throw err;
		}
	}
	
	/**
	 * 批量插入消息接口信息
	 * 
	 * @param	msgs	消息接口信息实体数组
	 * @return	int 插入的消息接口数
	 * @exception Exception 失败
	 */
	public static int append(MsgInfo[] msgs) throws Exception {
		
		if (msgs == null || msgs.length <= 0)
			return 0;

		String[] sqls = new String[msgs.length];
		String tblName = MMSUtil.getTableName("MMSST_");
		try {
			StringBuffer sql = new StringBuffer();
			TraceFactory.getTrace().trace(PN+"Batch insert receiver["+msgs.length+"]", 1);
			for(int k=0;k<msgs.length;k++) {
				// One buffer is reused for every message, so it is cleared first, and sqls[k]
				// keeps the finished string through toString.
				sql.setLength(0);
				MsgInfo msg = msgs[k];
				sql
					.append("INSERT INTO ")
					.append(tblName)
					.append("(FMMSS_ID,FMOBILE,FREC_TYPE,FMSGID,FDONE_TIME,FMSTATUS")
					.append(",FREC_TIME,FFEE_NO,FFEE_CODE,FDELETE_FLAG)")
					.append(" VALUES(");
				// Text columns go through DBUtil.addStringToSql, while RecType, MStatus, FeeCode
				// and DeleteFlag are appended as raw values.
				DBUtil.addStringToSql(sql, msg.getMid(), false);
				sql.append(",");
				DBUtil.addStringToSql(sql, msg.getMobile(), false);
				sql.append(",").append(msg.getRecType());
				sql.append(",");
				DBUtil.addStringToSql(sql, msg.getMsgid(), false);
				sql.append(",");
				sql.append(DatabaseManager.getTimestampSqlString(msg.getDoneTime()));
				sql.append(",").append(msg.getMStatus());
				sql.append(",");
				sql.append(DatabaseManager.getTimestampSqlString(msg.getRecTime()));
				sql.append(",");
				DBUtil.addStringToSql(sql, msg.getFeeNo(), false);
				sql.append(",").append(msg.getFeeCode());
				sql.append(",").append(msg.getDeleteFlag());
				sql.append(")");
				sqls[k]=sql.toString();
			}
			DBUtil.executeBatch(sqls,null);
			// The count is the array length, not a figure taken from executeBatch, whose result is
			// ignored here.
			return msgs.length;
		}
		catch (SQLException se) {
			TraceFactory.getTrace().trace(PN+"[insert] insertBatchReceiver.e: "+se+", ecode: "+se.getErrorCode()+", estat: "+se.getSQLState(), 8);
			TraceFactory.getTrace().trace(se, 8);
			throw se;
		}
		catch (Exception e) {
			TraceFactory.getTrace().trace(PN+"[insert] insertBatchReceiver status.e: "+e, 8);
			TraceFactory.getTrace().trace(e, 8);
			throw e;
		}
		catch (Error err) {
			TraceFactory.getTrace().trace(PN+"[insert] insertBatchReceiver status.e: "+err, 8);
			throw err;
		}
	}

	/**
	 * A null msg still makes a one-element array, so it passes the empty-input check and fails at
	 * msg.getMid(), where the error is logged and rethrown.
	 */
	public static int append(MsgInfo msg) throws Exception {
		MsgInfo[] msgs = new MsgInfo[1];
		msgs[0] = msg;
		return MsgDB.append(msgs);
	}
	
	public static String findMMSID(ReportInfo reportInfo) throws Exception{

		String mmsid = null;
		
		if (reportInfo == null)
			return mmsid;
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		String tblName = MMSUtil.getTableName("MMSST_");
		try {
			TraceFactory.getTrace().trace(PN+"[findMMSID]状态报告查询接收者表，取出发送彩信的id号",1);
			// Matches on message ID alone, so if several rows share it, only the first row the
			// database returns is used.
			String sql = "select fmmss_id from " + tblName + " where fmsgid='" + escapeSql(reportInfo.getMessageId()) + "'";
			conn = DatabaseManager.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			// No row, or a null column, leaves mmsid null. A found value is trimmed, so a padded
			// 'ABC   ' becomes 'ABC'.
			if (rs.next()) {
				mmsid = rs.getString(1);
				if (mmsid != null) {
					mmsid = mmsid.trim();
				}
			}
			return mmsid;
		}
		catch (SQLException se) {
			TraceFactory.getTrace().trace(PN+"[findMMSID] SQLException.e: "+se+", ecode: "+se.getErrorCode()+", estat: "+se.getSQLState(), 8);
			TraceFactory.getTrace().trace(se, 8);
			throw se;
		}
		catch (Exception e) {
			TraceFactory.getTrace().trace(PN+"[findMMSID] Exception.e: "+e, 8);
			TraceFactory.getTrace().trace(e, 8);
			throw e;
		}
		catch (Error err) {
			TraceFactory.getTrace().trace(PN+"[findMMSID] Error.e: "+err, 8);
			throw err;
		}
		finally {
			// Closes the result set, statement and connection in that order. A failure while
			// closing is logged, not thrown, so it cannot replace the method's own result or
			// exception.
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
			}
			catch (Exception e) {
				TraceFactory.getTrace().trace(PN+"[findMMSSenderID][finally] Exception.e: "+e, 8);
			}
		}
	}

	// 转义单引号,使值可安全放入SQL字符串常量中;null保持不变
	private static String escapeSql(String value) {
		if (value == null)
			return null;
		return value.replace("'", "''");
	}
}
