/*
 * Loads user profiles from USER_PROFILE into a caller-supplied Hashtable keyed by userid and
 * returns that same table. Entries are only added or replaced, never removed, so profiles that
 * became inactive since an earlier call stay in the table. Failures are logged and rethrown, and
 * the connection resources are closed whatever the outcome.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.beans.UserProfileBean;
import com.alteto.meip.util.log.TraceFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

public class UserProfileDB {
    private static String PN = "[UserProfileDB] ";

	/**
	 * 将USER_PROFILE表中有效的用户资料放入hash
	 * @param hash Hashtable
	 * @throws Exception
	 * @return Hashtable
	 */
    public static Hashtable synchronizeTheHash(Hashtable hash)
            throws Exception {
        if (hash == null)
            return null;
        String userProfileTableName = "USER_PROFILE";
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            // Only profiles with suspend and delete_flag both 0 are loaded.
            String sql = "select eid,userid,uname,user_number,mobile,suspend,delete_flag,email,isrspmobile from " + userProfileTableName + " where suspend=0 and delete_flag=0";
            conn = DatabaseManager.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            UserProfileBean userProfileBean = null;

            while (rs.next()) {
                userProfileBean = new UserProfileBean();
                userProfileBean.setEID(rs.getString(1));
                userProfileBean.setUserID(rs.getString(2));
                userProfileBean.setUName(rs.getString(3));
                userProfileBean.setUserNumber(rs.getString(4));
                userProfileBean.setMobile(rs.getString(5));
                userProfileBean.setSuspend(rs.getInt(6));
                userProfileBean.setDeleteFlag(rs.getInt(7));
                userProfileBean.setEmail(rs.getString(8));
                userProfileBean.setIsRspMobile(rs.getInt(9));
                // The key is the userid alone, so two rows with the same userid under different
                // eids leave only the later one. A null userid makes Hashtable.put throw
                // NullPointerException, which is logged and rethrown below.
                hash.put(rs.getString(2), userProfileBean);
            }
            // The caller's table is filled in place and returned, not copied.
            return hash;
        } catch (SQLException e) {
            TraceFactory.getTrace().trace(PN + "[synchronizeTheHash] SQLException.e: " + e + ", ecode: "
                                          + e.getErrorCode() + ", estat: " + e.getSQLState(), 8);
            TraceFactory.getTrace().trace(e, 8);
            throw e;
        } catch (Exception e) {
            TraceFactory.getTrace().trace(PN + "[synchronizeTheHash] Exception.e: " + e, 8);
            TraceFactory.getTrace().trace(e, 8);
            throw e;
        } catch (Error e) {
            TraceFactory.getTrace().trace(PN + "[synchronizeTheHash] Error.e: " + e, 8);
            throw e;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
                if (conn != null)
                    conn.close();
            } catch (Exception ex11) {
                TraceFactory.getTrace().trace(PN + "[synchronizeTheHash][finally] Exception.e: " + ex11, 8);
            }
        }
    }
}
