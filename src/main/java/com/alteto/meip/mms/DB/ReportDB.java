/*
 * Stores delivery reports in the table that MMSUtil.getTableName builds from the MMSRPT_ prefix,
 * and marks stored reports as not matched. Each array method turns every report into one SQL
 * string and sends them together through DBUtil.executeBatch. The single-report overloads wrap
 * their argument in a one-element array and delegate. Failures are logged at level 8 and rethrown.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.mms.client.ReportInfo;
import com.alteto.meip.util.log.TraceFactory;

import java.sql.SQLException;

public class ReportDB {

	private static String PN = "[ReportDB] ";

	/**
	 * 插入状态报告接口多条信息
	 * 
	 * @param	reports	状态报告接口实体数组
	 * @return	int 插入的状态报告接口数
	 * @exception Exception 失败
	 */
	public static int append(ReportInfo[] reports) throws Exception {

		// A null or empty array returns 0 without touching the database.
		if (reports == null || reports.length <= 0)
			return 0;

		String[] sqls = new String[reports.length];
		String tblName = MMSUtil.getTableName("MMSRPT_");
		try {
			StringBuffer sql = new StringBuffer();
			TraceFactory.getTrace().trace(PN+"Batch insert report["+reports.length+"]", 1);
			for(int k=0;k<reports.length;k++) {
				// The shared buffer is cleared so each statement starts empty.
				sql.setLength(0);
				ReportInfo report = reports[k];
				sql
					.append("INSERT INTO ")
					.append(tblName)
					.append("(FMSGID,FMOBILE,FDONE_TIME,FSTATUS,FMATCHING_STATE)")
					.append(" VALUES(");
				// The order in VALUES must follow the column list above: message ID, mobile, done
				// time, state, then matching state.
				DBUtil.addStringToSql(sql, report.getMessageId(), false);
				sql.append(",");
				DBUtil.addStringToSql(sql, report.getMobile(), false);
				sql.append(",");
				sql.append(DatabaseManager.getTimestampSqlString(report.getDoneTime()));
				sql.append(",").append(report.getState());
				sql.append(",").append(report.getMatchingState());
				sql.append(")");
				sqls[k]=sql.toString();
			}
			DBUtil.executeBatch(sqls,null);
			// Returns the number of statements sent, which is the array length, whatever
			// executeBatch reports.
			return reports.length;
		}
		catch (SQLException se) {
			TraceFactory.getTrace().trace(PN+"insertBatchReport.e: "+se+", ecode: "+se.getErrorCode()+", estat: "+se.getSQLState(), 8);
			TraceFactory.getTrace().trace(se, 8);
			throw se;
		}
		catch (Exception e) {
			TraceFactory.getTrace().trace(PN+"[append] insertBatchReport status.e: "+e, 8);
			TraceFactory.getTrace().trace(e, 8);
			throw e;
		}
		catch (Error err) {
			TraceFactory.getTrace().trace(PN+"[append] insertBatchReport status.e: "+err, 8);
			throw err;
		}
	}

	/**
	 * 插入状态报告接口信息
	 * 
	 * @param	report	状态报告信息实体对象
	 * @return	int	成功的总数
	 * @exception Exception 失败
	 */
	public static int append(ReportInfo report) throws Exception {
		ReportInfo[] rpts = new ReportInfo[1];
		rpts[0] = report;
		return ReportDB.append(rpts);
	}
	
	/**
	 * 更新状态报告为不匹配
	 * 
	 * @param	reports	状态报告接口实体
	 * @return	int	成功的总数
	 * @exception Exception 失败 
	 */
	public static int updateNotMatch(ReportInfo[] reports) throws Exception {
		
		// Null or empty input returns 0 before any SQL is built.
		if(reports==null||reports.length<=0)
			return 0;

		String[] sqls = new String[reports.length];
		String tblName = MMSUtil.getTableName("MMSRPT_");
		try {
			String sql = "";
			TraceFactory.getTrace().trace(PN+"Batch update report["+reports.length+"]", 1);
			for(int k=0;k<reports.length;k++) {
				// Sets FMATCHING_STATE to 2 on every row with the same message ID and mobile. Both
				// values pass through escapeSql, so a value like 1'2 is written as 1''2.
				sql = "update "+tblName+" set FMATCHING_STATE=2 where FMSGID='"+escapeSql(reports[k].getMessageId())+"' and FMOBILE='"+escapeSql(reports[k].getMobile())+"'";
				sqls[k]=sql;
			}
			DBUtil.executeBatch(sqls,null);
			// Like append, this counts the reports given, not the rows changed, so a report that
			// matches no row is still counted.
			return reports.length;
		}
		catch (SQLException se) {
			TraceFactory.getTrace().trace(PN+"[update] updateBatchReport.e: "+se+", ecode: "+se.getErrorCode()+", estat: "+se.getSQLState(), 8);
			TraceFactory.getTrace().trace(se, 8);
			throw se;
		}
		catch (Exception e) {
			TraceFactory.getTrace().trace(PN+"[update] updateBatchReport status.e: "+e, 8);
			TraceFactory.getTrace().trace(e, 8);
			throw e;
		}
		catch (Error err) {
			TraceFactory.getTrace().trace(PN+"[update] updateBatchReport status.e: "+err, 8);
			throw err;
		}
	}

	/**
	 * 更新状态报告为不匹配
	 * 
	 * @param	report	状态报告信息对象
	 * @return	int	成功的总数
	 * @exception Exception 失败 
	 */
	public static int updateNotMatch(ReportInfo report) throws Exception {

		ReportInfo[] rpts = new ReportInfo[1];
		rpts[0] = report;
		return ReportDB.updateNotMatch(rpts);
	}

	// 转义单引号,使值可安全放入SQL字符串常量中;null保持不变
	private static String escapeSql(String value) {
		if (value == null)
			return null;
		return value.replace("'", "''");
	}
}
