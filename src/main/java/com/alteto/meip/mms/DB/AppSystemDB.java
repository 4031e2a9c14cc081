/*
 * Fills a caller-supplied Hashtable with one AppSystemBean per application system row, each
 * carrying the number of its area, read in a single joined query over a connection from the shared
 * DatabaseManager pool. The same map object is returned, and a null map returns null before any
 * database access. Failures are logged at level 8 and rethrown unchanged, and the result set,
 * statement and connection are closed in the finally block.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.beans.AppSystemBean;
import com.alteto.meip.util.log.TraceFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * 应用系统相关数据库在初始化时的处理
 */
public class AppSystemDB {
	private static String PN = "[AppSystemDB] ";
	
	 /**
	  * Adds to the given map without clearing it, so keys already in the map stay there unless a
	  * row with the same sys_uid replaces them. A later row with a repeated sys_uid overwrites the
	  * earlier bean.
	  */
	 public static Hashtable synchronizeTheHash(Hashtable hash) throws Exception{
		 if(hash == null) return null;
		
		 String appSystemTableName = "APPSYSTEM";
		 String areaTableName = "AREA";
		 
	        Connection conn = null;
	        Statement stmt = null;
	        ResultSet rs = null;
	        String sql = "";

	        try {
	            // Inner join on area_id: an application system whose area_id has no matching AREA
	            // row is not returned and so is never put into the map.
	            sql = "select S.sys_uid,S.sys_number,S.sys_name,S.sys_ip,S.area_id,A.area_number from " + appSystemTableName + " S, "+areaTableName+" A where S.area_id=A.area_id";
	            conn = DatabaseManager.getConnection();
	            stmt = conn.createStatement();
	            rs = stmt.executeQuery(sql);
	            AppSystemBean appSystemBean = null;
	            while (rs.next()) {
	                appSystemBean = new AppSystemBean();
	                appSystemBean.setSysUid(rs.getString(1));
	                appSystemBean.setSysNumber(rs.getInt(2));
	                appSystemBean.setSysName(rs.getString(3));
	                appSystemBean.setSysIp(rs.getString(4));
	                appSystemBean.setAreaId(rs.getInt(5));
	                appSystemBean.setAreaNumber(rs.getInt(6));
	                
	                //只要能使用Hashtable，对于两个相同的Key,那么后面的AppSystem就覆盖了前面的值
	                hash.put(rs.getString(1), appSystemBean);
	            }
	        } catch (SQLException e1) {
	            // SQLException is caught before the generic handler so that its vendor error code
	            // and SQL state are logged too.
	            TraceFactory.getTrace().trace(PN + "[synchronizeTheHash] SQLException.e: " + e1 + ", ecode: " + e1.getErrorCode() + ", estat: " + e1.getSQLState(), 8);
	            TraceFactory.getTrace().trace(e1, 8);
	            throw e1;
	        } catch (Exception e2) {
	            TraceFactory.getTrace().trace(PN + "[synchronizeTheHash] Exception.e: " + e2, 8);
	            TraceFactory.getTrace().trace(e2, 8);
	            throw e2;
	        } catch (Error e3) {
	            TraceFactory.getTrace().trace(PN + "[synchronizeTheHash] Error.e: " + e3, 8);
	            throw e3;
	        } finally {
	            // Resources are closed in reverse order of opening; a failure while closing is
	            // only logged and does not replace an exception already being thrown.
	            try {
	                if (rs != null)rs.close();
	                if (stmt != null)stmt.close();
	                if (conn != null)conn.close();
	            } catch (Exception exxx) {
	                TraceFactory.getTrace().trace(PN + "[synchronizeTheHash][finally] Exception.e: " + exxx, 8);
	            }
	        }
	        
	        return hash;
	 }
}
