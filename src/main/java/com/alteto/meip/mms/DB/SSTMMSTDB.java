/*
 * Inserts one sensitive_mmst row per receiver mobile of a message, each with the message ID, the
 * given time, delete flag 0 and an empty remark. With a null connection it opens, commits and
 * closes its own connection. With a caller's connection it only inserts and leaves the commit and
 * close to the caller, which is how SSTMMSDB uses it.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.util.log.TraceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

/**
 * 彩信接受列表入库
 */
public class SSTMMSTDB {
    private static String PN = "[SSTMMSCDB] ";

    /*
     * <p>Description: 根据上级传过来的参数，将发送接收人员列表写入 sensitive_mmst 中去
     *
     * 当传入的connection为null时，函数自行获取连接并提交事务；否则使用传入的连接，由上层控制事务的提交。
     *
     * @param mobiles List 最终接受彩信在的手机号码列表
     * @param mId String 彩信ID号
     * @param submitTime Timestamp 写入的完成时间
     * @param connection Connection 用于SQL连接的connection，为null时函数自行获取连接并提交
     * @return int 返回彩信列表进SQL数据库的条数
     */
    public static int append(List mobiles, String mId, java.sql.Timestamp submitTime, Connection connection) throws Exception {
        // A null or empty list returns 0 without touching the database, even when a connection is
        // passed in.
        if (mobiles==null || mobiles.size()<=0) return 0;

        String tblName = "sensitive_mmst" ;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            StringBuffer sql = new StringBuffer();
            sql.append("INSERT INTO ");
            sql.append(tblName);
            sql.append("(FMMSS_ID,FMOBILE,FDONE_TIME,FDELETE_FLAG,REMARK)");
            sql.append("VALUES(?,?,?,?,?)");

            // Own-connection mode turns auto-commit off so that all rows commit together.
            if (connection==null) {
                conn = DatabaseManager.getConnection();
                conn.setAutoCommit(false);
            } else {
                conn = connection;
            }
            ps = conn.prepareStatement(sql.toString());

            // Each element is cast to String, and each mobile costs one execute, so N mobiles make
            // N inserts.
            java.util.Iterator itr = mobiles.iterator();
            while (itr.hasNext()) {
                String mobile = (String)itr.next();
                ps.setString(1, mId);
                ps.setString(2, mobile);
                ps.setTimestamp(3, submitTime);
                ps.setInt(4, 0);
                ps.setString(5, "");
                ps.execute();
            }
            // Only a connection opened here is committed; a caller's connection is left
            // uncommitted.
            if (connection==null) conn.commit();
            // Each list element produced one insert, so the list size equals the number of rows
            // written.
            return mobiles.size();
        } catch(SQLException e) {
            TraceFactory.getTrace().trace(
                    PN + "[append] insertSendSSTCMMS.e: " + e
                    + ", ecode: " + e.getErrorCode() + ", estat: " + e.getSQLState(), 8);
            TraceFactory.getTrace().trace(e, 8);
            throw e;
        } catch(Exception e) {
            TraceFactory.getTrace().trace(
                    PN + "[append] insertSendSSTCMMS status.e: " + e,
                    8);
            TraceFactory.getTrace().trace(e, 8);
            throw e;
        } catch (Error eee) {
            TraceFactory.getTrace().trace(
                    PN + "[append] insertSendSSTCMMS status.e: " + eee,
                    8);
            throw eee;
        } finally {
            // In own-connection mode rollback also runs after a successful commit, where it has
            // nothing left to undo; after a failure it discards partial rows. A caller's
            // connection is neither rolled back nor closed here.
            if (connection==null) try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception ex) {}
            try { ps.close(); } catch (Exception ex) {}
            if (connection==null) try { conn.close(); } catch (Exception ex) {}
        }

    }
}
