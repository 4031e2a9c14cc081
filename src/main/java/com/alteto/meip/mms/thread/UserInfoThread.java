/*
 * Reloads user profiles from UserProfileDB into a static Hashtable every 15 minutes until a stop
 * is requested; getUserProfileHash returns the table from the last successful load, or an empty
 * one before the first load.
 */
package com.alteto.meip.mms.thread;

import com.alteto.meip.mms.DB.UserProfileDB;
import com.alteto.meip.util.lang.ThreadBase;
import com.alteto.meip.util.log.TraceFactory;

import java.util.Hashtable;

/**
 * 用户信息维护线程: 定时以 UserProfileDB 读取 USER_PROFILE 中有效的用户资料
 */
public class UserInfoThread extends ThreadBase {

    private static String PN = "[UserInfoThread] ";

    /** userid -> UserProfileBean */
    private static Hashtable userProfileHash = new Hashtable();

    private int timeToSleep = 15 * 60 * 1000;

    public UserInfoThread() {
        super("UserInfoThread");
    }

    public void run() {
        while (!isStop()) {
            try {
                // Each pass swaps in a freshly filled table rather than changing the old one, and
                // if loading throws, the previous table stays.
                userProfileHash = UserProfileDB.synchronizeTheHash(new Hashtable());
            } catch (Exception e) {
                TraceFactory.getTrace().trace(PN + "读取用户资料出现异常: " + e, 8);
            }
            try {
                // ThreadBase.stop interrupts this sleep, so the loop checks isStop without waiting
                // out the 15 minutes.
                sleep(timeToSleep);
            } catch (InterruptedException e) {
            }
        }
        TraceFactory.getTrace().trace(PN + "thread stop ok,线程" + PN + "正常结束.", 2);
    }

    public static Hashtable getUserProfileHash() {
        return userProfileHash;
    }
}
