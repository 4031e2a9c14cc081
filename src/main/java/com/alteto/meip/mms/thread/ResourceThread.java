/*
 * Keeps four static lookup tables, eid to ecode and back and funcid to app number and back, loaded
 * from ENTERPRISE and FUNC_APPNUMBER. Each cycle of run calls refresh and
 * MessageSecurityManager.synchronize, then sleeps timeToSleep, 15 minutes by default. refresh
 * builds new tables locally and assigns all four only after both queries have been read, so a
 * failed refresh keeps the previous tables.
 */
package com.alteto.meip.mms.thread;

import com.alteto.meip.mms.DB.DatabaseManager;
import com.alteto.meip.mms.security.MessageSecurityManager;
import com.alteto.meip.util.lang.ThreadBase;
import com.alteto.meip.util.log.TraceFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * 资源维护线程: 定时从 ENTERPRISE 和 FUNC_APPNUMBER 读取企业代码与应用号, 并刷新消息鉴权的数据
 */
public class ResourceThread extends ThreadBase {

    private static String PN = "[ResourceThread] ";

    /**
     * Replaced as a whole by refresh and never changed in place; the getters return the current
     * reference.
     */
    private static Hashtable eidToEcodeHash = new Hashtable();
    private static Hashtable ecodeToEidHash = new Hashtable();
    private static Hashtable funcidToAppNumberHash = new Hashtable();
    private static Hashtable appNumberToFuncidHash = new Hashtable();

    /**
     * Default 15 minutes, in milliseconds.
     */
    private int timeToSleep = 15 * 60 * 1000;

    public ResourceThread() {
        super("ResourceThread");
    }

    public void run() {
        while (!isStop()) {
            // The first refresh runs at once on start, before any sleep.
            refresh();
            MessageSecurityManager.getInstance().synchronize();
            try {
                // An interrupt only ends the sleep early.
                sleep(timeToSleep);
            } catch (InterruptedException e) {
            }
        }
        TraceFactory.getTrace().trace(PN + "thread stop ok,线程" + PN + "正常结束.", 2);
    }

    /**
     * 重新读取企业代码和应用号; 企业代码作键时去掉前导0
     */
    public static void refresh() {
        Hashtable eidToEcode = new Hashtable();
        Hashtable ecodeToEid = new Hashtable();
        Hashtable funcidToAppNumber = new Hashtable();
        Hashtable appNumberToFuncid = new Hashtable();
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = DatabaseManager.getConnection();
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery("select EID, ECODE from ENTERPRISE");
            while (rs.next()) {
                // A null column value makes trim throw, which aborts the refresh and keeps the old
                // tables.
                String eid = rs.getString(1).trim();
                String ecode = rs.getString(2).trim();
                eidToEcode.put(eid, ecode);
                // The ecode key is normalized through parseInt, so 00123 becomes 123; a
                // non-numeric ecode throws and aborts the whole refresh.
                ecodeToEid.put(String.valueOf(Integer.parseInt(ecode)), eid);
            }
            rs.close();
            rs = stmt.executeQuery("select FUNCID, APP_NUMBER from FUNC_APPNUMBER");
            while (rs.next()) {
                String funcid = rs.getString(1).trim();
                String appNumber = rs.getString(2).trim();
                funcidToAppNumber.put(funcid, appNumber);
                // When two rows share a value, the later row wins in the reverse map.
                appNumberToFuncid.put(appNumber, funcid);
            }
            rs.close();
            // Reached only after both queries have been read without error.
            eidToEcodeHash = eidToEcode;
            ecodeToEidHash = ecodeToEid;
            funcidToAppNumberHash = funcidToAppNumber;
            appNumberToFuncidHash = appNumberToFuncid;
            TraceFactory.getTrace().trace(PN + "企业 " + eidToEcode.size() + " 个, 应用号 " + funcidToAppNumber.size() + " 个", 1);
        } catch (Exception e) {
            TraceFactory.getTrace().trace(PN + "读取企业代码和应用号出现异常: " + e, 8);
            TraceFactory.getTrace().trace(e, 8);
        } finally {
            // Closing the statement also closes any result set still open after an exception
            // inside a loop.
            try { if (stmt != null) stmt.close(); } catch (Exception e) { }
            try { if (conn != null) conn.close(); } catch (Exception e) { }
        }
    }

    public static Hashtable getEidToEcodeHash() {
        return eidToEcodeHash;
    }

    public static Hashtable getEcodeToEidHash() {
        return ecodeToEidHash;
    }

    public static Hashtable getFuncidToAppNumberHash() {
        return funcidToAppNumberHash;
    }

    public static Hashtable getAppNumberToFuncidHash() {
        return appNumberToFuncidHash;
    }

    /**
     * Takes effect from the next sleep.
     */
    public void setTimeToSleep(int timeToSleep) {
        this.timeToSleep = timeToSleep;
    }
}
