/*
 * Entry point of the MMS service: main prints a banner, loads the XML configuration, then
 * constructs Main, whose constructor brings up the database pool, buffer, security and fee
 * managers, the worker threads, the communication manager and the RMI service in that order. The
 * same Main instance is registered as a JVM shutdown hook, so its run method executes at shutdown
 * and stops the components largely in reverse order, with pauses between steps. The static Cfg is
 * shared with the rest of the program through getCfg, and startup counts as failed when no RMI
 * service was created.
 */
package com.alteto.meip.mms;

import com.alteto.meip.mms.DB.DatabaseManager;
import com.alteto.meip.mms.RMI.MMSService;
import com.alteto.meip.mms.RMI.RMIImpl;
import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.comm.CommManager;
import com.alteto.meip.mms.fee.FeeManager;
import com.alteto.meip.mms.security.MessageSecurityManager;
import com.alteto.meip.mms.thread.RecieveThread;
import com.alteto.meip.mms.thread.ReportThread;
import com.alteto.meip.mms.thread.ResourceThread;
import com.alteto.meip.mms.thread.SendThread;
import com.alteto.meip.mms.thread.UserInfoThread;
import com.alteto.meip.mms.util.Cfg;
import com.alteto.meip.util.log.TraceFactory;

public class Main extends Thread {
    private static String PN = "[Main] ";

    private static MMSService rmiInstance = null;

    private static String CONFIG_NAME;

    /**
     * Set by readConfig and null until then, so getCfg callers must run after main has loaded the
     * configuration.
     */
    public static Cfg cfg = null;

    private SendThread sendThread = null;

    private RecieveThread recieveThread = null;

    private ReportThread reportThread = null;

    private ResourceThread resourceThread = null;

    private UserInfoThread userInfoThread = null;

    private static boolean secondInterfaceOk = false;

    private static void setSecondInterfaceOK(boolean state) {
        secondInterfaceOk = state;
    }

    public static boolean isSecondInterfaceOK() {
        return secondInterfaceOk;
    }

    public static void showVersion() {
        System.out.println("*******************************************************************************");
        System.out.println("*****                                                                     *****");
        System.out.println("*****                            MMSServer 1.1                            *****");
        System.out.println("*****                                                                     *****");
        System.out.println("*****                     (C)Copyright 2005.10  EXAMPLE                   *****");
        System.out.println("*****                                                                     *****");
        System.out.println("*****                                               <Build 051001.2.3.2>  *****");
        System.out.println("*****                                                                     *****");
        System.out.println("*******************************************************************************");
        System.out.println();
        TraceFactory.getTrace().trace(PN + "********************************************************", 2);
    }

    /**
     * The meip.conf system property overrides the default ./MMS_conf.xml path. A load failure is
     * logged and rethrown as IllegalStateException, which ends main before Main is constructed.
     */
    public static void readConfig() {

        if (System.getProperty("meip.conf") == null) {
            CONFIG_NAME = "./MMS_conf.xml";
        } else {
            CONFIG_NAME = System.getProperty("meip.conf");
        }
        try {
            cfg = new Cfg(CONFIG_NAME, false);
        } catch (Exception e) {
            System.out.println("[Main] Load MMS_conf.xml failed!");
            TraceFactory.getTrace().trace(PN + "Load MMS_conf.xml failed!", 8);
            TraceFactory.getTrace().trace(e, 8);
            e.printStackTrace();
            throw new IllegalStateException("Load " + CONFIG_NAME + " failed", e);
        }
    }

    /**
     * Creates each worker only when its field is still null, applies its interval and starts it.
     * Send, receive and report intervals are read as milliseconds with default 1000, while the
     * resource interval is in minutes, so the default 15 becomes 900000 ms; the user info thread
     * gets no interval here. Afterwards the constructor waits 3 seconds.
     */
    private void threadInit() {
        //启动发送预处理
        if (sendThread == null) {
            sendThread = new SendThread();
        }
        //启动上行接收处理
        if (recieveThread == null) {
            recieveThread = new RecieveThread();
        }
        //启动状态报告处理
        if (reportThread == null) {
            reportThread = new ReportThread();
        }
        //启动信息维护
        if (userInfoThread == null) {
            userInfoThread = new UserInfoThread();
        }
        //启动信息维护
        if (resourceThread == null) {
            resourceThread = new ResourceThread();
        }

        TraceFactory.getTrace().trace(PN + "发送预处理线程启动...", 2);
        // A non-numeric value makes parseInt throw NumberFormatException, which ends the
        // constructor here, so CommManager and RMI are not started and main exits with status 1.
        sendThread.setTimeToSleep(Integer.parseInt(Main.getCfg().get("thread/sendthread/timetosleep", "1000")));
        sendThread.start();

        TraceFactory.getTrace().trace(PN + "上行接收处理线程启动...", 2);
        recieveThread.setTimeToSleep(Integer.parseInt(Main.getCfg().get("thread/recievethread/timetosleep", "1000")));
        recieveThread.start();

        //状态报告处理线程
        TraceFactory.getTrace().trace(PN + "状态报告接收线程启动...", 2);
        reportThread.setTimeToSleep(Integer.parseInt(Main.getCfg().get("thread/reportthread/timetosleep", "1000")));
        reportThread.start();

        //资源下发处理线程
        TraceFactory.getTrace().trace(PN + "信息维护线程启动...", 2);
        resourceThread.setTimeToSleep(Main.getCfg().getInt("thread/resourcethread/timetosleep", 15) * 60 * 1000);
        resourceThread.start();

        TraceFactory.getTrace().trace(PN + "用户信息维护线程启动...", 2);
        userInfoThread.start();

        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Stops the five workers created by threadInit; each field must be non-null, which holds only
     * once threadInit has run.
     */
    private void threadOnTerminal() {

        sendThread.stop(0);
        recieveThread.stop(0);
        reportThread.stop(0);
        resourceThread.stop(0);
        userInfoThread.stop(0);
    }

    /**
     * Runs as the shutdown hook: communication first, then workers, fee and security, buffer and
     * finally the connection pool, with pauses of 1 to 5 seconds. An exception is logged and skips
     * all remaining steps.
     */
    public void run() {

        try {
            //1. CommManager 通讯管理器
            CommManager.onTerminal();
            try { Thread.sleep(1000); } catch (InterruptedException e) { }

            //2. 专门线程处理的继续处理在manager管理器里的操作
            threadOnTerminal();
            try { Thread.sleep(5000); } catch (InterruptedException e) { }

            //3. FeeManager 计费鉴权管理器
            FeeManager.onTerminal();
            MessageSecurityManager.onTerminal();
            try { Thread.sleep(1000); } catch (InterruptedException e) { }

            //4. BufferManager 缓存管理器
            BufferManager.getInstance().onTerminal();
            try { Thread.sleep(1000); } catch (InterruptedException e) { }

            //5. 连接池
            DatabaseManager.onTerminal();
        } catch (Exception e) {
            TraceFactory.getTrace().trace(PN + "[run()]服务退出时有异常！！", 8);
            TraceFactory.getTrace().trace(e, 8);
            e.printStackTrace();
        }
    }

    public static void main(String args[]) {
        // 1. show start version info
        showVersion();

        // 2. read config center
        readConfig();

        Main m = new Main();
        // Registered only after the constructor returns; System.exit(1) below also runs shutdown
        // hooks, so run still shuts down whatever was started.
        Runtime.getRuntime().addShutdownHook(m);
        // rmiInstance stays null when the constructor threw at or before the RMI step, since every
        // failure jumps straight to its catch.
        if (rmiInstance == null) {
            TraceFactory.getTrace().trace(PN + "彩信服务启动失败,正在退出.", 8);
            System.exit(1);
        }
        TraceFactory.getTrace().trace(PN + "彩信服务启动完成,关闭请用Ctrl-C.", 2);
    }

    /**
     * 初始化各管理器、工作线程及RMI服务
     */
    public Main() {
       
        // Any exception stops initialization at that step and is only logged; main detects the
        // partial start through the null rmiInstance.
        try {
            // 1. DatabaseManager 数据库连接池
        	DatabaseManager.init();
        	try { Thread.sleep(1000); } catch (InterruptedException e) { }

            // 2. BufferManager 缓存管理器
            BufferManager.getInstance().init();
            try { Thread.sleep(1000); } catch (InterruptedException e) { }

            // 3. MessageSecurityManager 消息鉴权
            MessageSecurityManager.init();

            // 4. FeeManager 计费鉴权管理器
            FeeManager.init();

            // 5. SendThread RecieveThread ReportThread
            threadInit();

            // 6. CommManager 通讯管理器
            CommManager.init();
            try { Thread.sleep(1000); } catch (InterruptedException e) { }

            // 7. RMI服务
            rmiInstance = new RMIImpl(getPort());
        } catch (Exception e) {
            TraceFactory.getTrace().trace(PN + "[Main()]初始化！！", 8);
            TraceFactory.getTrace().trace(e, 8);
            e.printStackTrace();
        }
    }

    public static Cfg getCfg() {
        return cfg;
    }

    /**
     * -1 marks the port as not yet read; the first getPort call parses comm/service_port, default
     * 8810, and later calls return the cached value.
     */
    private int port = -1;

    public int getPort() {
        if (port == -1) {
            String sPort = getCfg().get("comm/service_port", "8810");
            port = Integer.parseInt(sPort);
        }
        return port;
    }

    public static MMSService getRmiInstance() {
        return rmiInstance;
    }
}
