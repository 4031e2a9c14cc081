/*
 * Writes one multimedia message as a single transaction: a header row in sensitive_mmss, then its
 * content through SSTMMSCDB, then its receivers through SSTMMSTDB. All three writes use one
 * connection from DatabaseManager with auto-commit off. Because that connection is passed to
 * SSTMMSTDB, SSTMMSTDB leaves the commit to this method. The commit runs here only after every
 * insert succeeds, and the finally block rolls back otherwise. Errors are traced at level 8 and
 * rethrown to the caller.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.util.log.TraceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * 彩信主表记录. 将彩信的基本信息写入 sensitive_mmss 表中
 */
public class SSTMMSDB {
    /**
     * Prefix that marks this class's lines in the trace log.
     */
    private static String PN = "[SSTMMSDB] ";
    public SSTMMSDB() {
    }


    // 根据 从发送线程中取出的结果，组成入库的实体之后入库
    public static void append(MMSMessage msg) throws Exception {
        // A null message writes nothing and raises no error.
        if (msg == null) return;

        String tblName = "sensitive_mmss" ;
        // Stays true until the commit has succeeded, so any exit before that point, including an
        // Error, makes the finally block roll back.
        boolean isException = true;
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            StringBuffer sql = new StringBuffer();

            sql.append("INSERT INTO ");
            sql.append(tblName);
            sql.append(" \r\n");
            sql.append(
           "\t(FMMSS_ID,FEID,FUID,FUNAME,FUNCID,FPRIORITY,FSUBMIT_TIME,  \r\n");
            sql.append(
           "\t FSCOUNT,FTYPE,FSUBJECT,FPRESENTATIONID, \t\t           \r\n");
            sql.append(
           "\t FDELETE_FLAG,FAID,FSTATUS,REMARK)\t\t\t\t\t\t\t\r\n");
            sql.append("VALUES( ?,?,?,?,?,\t\t\t\t\t\t\t\t\t\t\t\t\r\n");
            sql.append(
                    "\t\t?,?,?,?,?,\t\t\t\t\t\t\t\t\t\t\t\t\r\n");
            sql.append("\t\t?,?,?,?,?)\t\t\t\t\t\t\t\t\t\t\t\t\r\n");
            conn = DatabaseManager.getConnection();
            // Auto-commit is off so the header, content and receiver rows succeed or fail
            // together.
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(sql.toString());
            // Each setter advances the index, so the order of the setters must match the 15
            // columns listed in the INSERT.
            int index = 1;
            ps.setString(index++ , msg.getId());
            ps.setString(index++ , msg.getSender().getEid());
            ps.setString(index++ , msg.getSender().getUid());
            ps.setString(index++ , "");//TODO 用户名称
            ps.setInt(index++ , msg.getSender().getFuncid());
            ps.setInt(index++ , msg.getPriority());
            // The same timestamp is passed on below as the done time of every receiver row.
            java.sql.Timestamp submitTime = new java.sql.Timestamp(msg.getSubmitTime().getTime() );
            ps.setTimestamp(index++ , submitTime);
            //FSCOUNT,FTYPE,FSUBJECT,FPRESENTATIONID,
            int recieveCount = 0;
            // FSCOUNT adds the to, cc and bcc list sizes, and a null list counts as zero; for
            // example 3 to, 1 cc and a null bcc give 4.
            if (msg.getToList()!=null) recieveCount += msg.getToList().size();
            if (msg.getCcList()!=null) recieveCount += msg.getCcList().size();
            if (msg.getBccList()!=null) recieveCount += msg.getBccList().size();
            ps.setInt(index++ , recieveCount);
            ps.setInt(index++ , msg.getContentType());
            ps.setString(index++ , msg.getSubject());
            ps.setString(index++ , msg.getPresentationId());
            //FDELETE_FLAG,FAID,FSTATUS,REMARK)
            ps.setInt(index++ , 0);
            ps.setString(index++ , "");
            ps.setInt(index++ , 0);
            ps.setString(index++ , "");
            ps.execute();

            //入 MMSC 库
            SSTMMSCDB.append(msg.getContentCollection(), msg.getId(), conn);
            //入 MMST 库
            List mobileList = msg.getAllReceiver();
            // Passing conn makes SSTMMSTDB reuse this transaction instead of committing on its
            // own.
            SSTMMSTDB.append(mobileList, msg.getId(), submitTime, conn);

            // Reached only when all inserts have succeeded; isException is cleared only after
            // this.
            conn.commit();
            isException = false;
        } catch(SQLException e) {
            TraceFactory.getTrace().trace(
                    PN + "[append] insertSendSSTMMS.e: " + e
                    + ", ecode: " + e.getErrorCode() + ", estat: " + e.getSQLState(), 8);
            TraceFactory.getTrace().trace(e, 8);
            throw e;
        } catch(Exception e) {
            TraceFactory.getTrace().trace(
                    PN + "[append] insertSendSSTMMS status.e: " + e,
                    8);
            TraceFactory.getTrace().trace(e, 8);
            throw e;
        } catch (Error eee) {
            TraceFactory.getTrace().trace(
                    PN + "[append] insertSendSSTMMS status.e: " + eee,
                    8);
            throw eee;
        } finally {
            // Rollback must run before auto-commit is restored.
            if (isException) try { conn.rollback(); } catch (Exception ez) {}
            // Each cleanup step has its own try, so a failure in one still lets the later ones
            // run.
            try { conn.setAutoCommit(true); } catch (Exception ex) {}
            try { ps.close(); } catch (Exception ex) {}
            try { conn.close(); } catch (Exception ex) {}
        }
    }

}
