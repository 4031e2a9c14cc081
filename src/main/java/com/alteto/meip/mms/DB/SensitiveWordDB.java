/*
 * Reloads the sensitive-word list from the database into a list owned by the caller. One query
 * joins SENSITIVE_WORD with SENSITIVE_MATCH to read non-deleted words with their match type and
 * name. For each word with a non-negative layer, a second prepared query looks up the mobile of
 * the word's supervising admin. Beans are built in a temporary list first, and the shared list is
 * then cleared and refilled while its lock is held. Readers that synchronize on the same list
 * therefore never see it half loaded, and a failure during the queries leaves it untouched.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.beans.SensitiveWordBean;
import com.alteto.meip.util.log.TraceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SensitiveWordDB {

    private static final String PN = "[SensitiveWordDB] ";

    public SensitiveWordDB() {
    }

    /**
     * @param lt List 敏感字库
     * @return List 返回敏感字词
     */
    public static List synchronizeSensitiveWord(List lt) throws Exception {
        java.sql.Connection conn = null;
        java.sql.PreparedStatement ps = null;
        java.sql.PreparedStatement ps1 = null;
        java.sql.ResultSet rs = null;
        java.sql.ResultSet rs1 = null;

        try {
            //TODO 此SQL需要调整.增删改的语句一起写与之后的数据处理方便
            String SENSITIVE_QUERY =
                    "SELECT S.ID SID, S.EID EID, S.W_LAYER LAYER, S.SUPERVISOR SP, S.SWORD SW, S.SENSITIVE_ID SSID,  S.REMARK RM, M.M_TYPE MT, M.M_NAME MN FROM SENSITIVE_WORD S, SENSITIVE_MATCH M WHERE S.SENSITIVE_ID=M.ID AND (S.DELETE_FLAG IS NULL OR S.DELETE_FLAG=0)";
            // Returns rows only when the bound admin ID is also the word's SUPERVISOR, and that
            // admin is not deleted and is valid (IS_VALID null or 1).
            String SENSITIVE_WARN_MOBILE =
                    "SELECT MOBILE FROM SYS_ADMIN S, SENSITIVE_WORD W WHERE S.AID=? AND W.ID=? AND S.AID=W.SUPERVISOR AND (S.DELETE_FLAG IS NULL OR S.DELETE_FLAG=0) AND (S.IS_VALID IS NULL OR S.IS_VALID=1)";
            conn = DatabaseManager.getConnection();
            ps = conn.prepareStatement(SENSITIVE_QUERY);
            // Asks the driver to fetch rows 100 at a time.
            ps.setFetchSize(100);
            List temList = new ArrayList();
            if (ps.execute()) {
                rs = ps.getResultSet();
                // Prepared once and rebound for each word, rather than prepared again per row.
                ps1 = conn.prepareStatement(SENSITIVE_WARN_MOBILE);
                while (rs.next()) {
                    SensitiveWordBean sb = new SensitiveWordBean();
                    sb.w_layer = rs.getInt("LAYER");
                    String sp = rs.getString("SP");
                    sb.id = rs.getInt("SID");
                    String wm = null;
                    // A null supervisor becomes an empty string, both for the lookup and in the
                    // stored bean.
                    sp = sp==null?"":sp;
                    // Words with a negative layer skip the lookup, so their warnMobile stays null.
                    if (sb.w_layer>=0) {
                        ps1.setString(1 , sp);
                        ps1.setInt(2 , sb.id);
                        if (ps1.execute()) {
                            rs1 = ps1.getResultSet();
                            // If several rows match, the last one wins; if none match, wm stays
                            // null.
                            while (rs1.next()) {
                                wm = rs1.getString(1);
                            }
                            // Closed before the next word reuses ps1; clearing the field keeps the
                            // finally block from closing it again.
                            rs1.close();
                            rs1 = null;
                        }
                    }
                    sb.eid = rs.getString("EID");
                    sb.supervisor = sp;
                    sb.sword = rs.getString("SW");
                    sb.sensitive_id = rs.getInt("SSID");
                    sb.remark = rs.getString("RM");
                    sb.m_type = rs.getInt("MT");
                    sb.m_name = rs.getString("MN");
                    sb.warnMobile = wm;
                    temList.add(sb);
                }
            }
            if (temList != null) {
                // Clear and refill happen under the list's lock, so synchronized readers see
                // either the old set or the complete new one.
                synchronized (lt) {
                    lt.clear();
                    for (int ik = 0; ik < temList.size(); ik++) {
                        SensitiveWordBean _swb = (SensitiveWordBean) temList.get(ik);
                        lt.add(_swb);
                        // Each loaded word is traced at level 1.
                        TraceFactory.getTrace().trace(
                        		"[SensitiveWordDB] wl: " + _swb.w_layer + ", id: " + _swb.id
                                + ", eid: " + _swb.eid + ", spu: " + _swb.supervisor
                                + ", sw: " + _swb.sword + ", ssid: " + _swb.sensitive_id
                                + ", rema: " + _swb.remark + ", mt: " + _swb.m_type
                                + ", mn: " + _swb.m_name + ", wmob: " + _swb.warnMobile ,1);
                    }
                }

            }
            // The total count is traced at level 2.
            TraceFactory.getTrace().trace(
            		"[SensitiveWordDB] 敏感字个数: " + lt.size(),2);
        }
        catch (java.sql.SQLException e) {
            TraceFactory.getTrace().trace(
            		"[SensitiveWordDB] [synchronizeSensitiveWord] SQLException.e: " + e
                    + ", ecode: " + e.getErrorCode() + ", estat: " + e.getSQLState(), 8);
            TraceFactory.getTrace().trace(e, 8);
            throw e;
        }
        catch (Exception e) {
            TraceFactory.getTrace().trace(
            		"[SensitiveWordDB] [synchronizeSensitiveWord] Exception.e: " + e,
                                               8);
            TraceFactory.getTrace().trace(e, 8);
            throw e;
        }
        catch (Error eee) {
            TraceFactory.getTrace().trace(
            		"[SensitiveWordDB] [synchronizeSensitiveWord] Error.e: " + eee,
                                               8);
            throw eee;
        }
        finally {
            // Closes in reverse order of opening; if one close throws, the later closes are
            // skipped and the exception is only traced.
            try {
                if (rs1 != null) {
                    rs1.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (ps1 != null) {
                    ps1.close();
                }
                if (ps != null) {
                    ps.close();
                }
                if (conn != null) {
                    conn.close();
                }
                rs1 = null;
                rs = null;
                ps1 = null;
                ps = null;
                conn = null;
            }
            catch (Exception e) {
                TraceFactory.getTrace().trace(
                		"[SensitiveWordDB] [synchronizeSensitiveWord][finally] Exception.e: " + e,
                                                   8);
            }
        }
        // Returns the same list object that was passed in, now holding the new words.
        return lt;
    }

}
