package com.alteto.meip.mms;

import com.alteto.meip.mms.client.MMSContent;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.client.MMSMessageClient;
import com.alteto.meip.mms.test.TestServer;
import com.cmcc.mm7.vasp.conf.MM7Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;
import mmsc.MMSCStandIn;

/**
 * 停机与重启: 服务进程收到终止信号时把发送缓冲区写到硬盘, 下次启动读回并发出
 */
public class RestartTest extends TestCase {

    /**
     * Starts Main in a new JVM with this JVM's classpath and the given configuration path, writing
     * both stdout and stderr to one log file.
     */
    private static Process start(String conf, String log) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dmeip.conf=" + conf,
                "-cp", System.getProperty("java.class.path"), Main.class.getName());
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(log));
        return pb.start();
    }

    /**
     * Started means the RMI name can be looked up; this polls for up to 30 seconds (120 × 250 ms),
     * then kills the process and fails.
     */
    private static Process server(int n) throws Exception {
        Process p = start(System.getProperty("meip.conf"), "target/restart-server-" + n + ".log");
        for (int i = 0; i < 120; i++) {
            try {
                Naming.lookup("rmi://127.0.0.1:8810/MMSService");
                return p;
            } catch (Exception e) {
                Thread.sleep(250);
            }
        }
        p.destroy();
        throw new AssertionError("server did not start");
    }

    private static int sent(MMSCStandIn mmsc, String subject) {
        int n = 0;
        for (int i = 0; i < mmsc.getSubmits().size(); i++) {
            if (subject.equals(mmsc.getSubmits().get(i).getSubject())) n++;
        }
        return n;
    }

    public void testStartStopsWithFailureWhenItCannotReadItsConfig() throws Exception {
        Process p = start("target/no-such-conf.xml", "target/start-fail.log");
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertTrue(p.exitValue() != 0);
    }

    /**
     * Port 0 lets the OS pick a free port; keeping that socket open makes the configured service
     * port busy for the child process, which must exit with code 1.
     */
    public void testStartStopsWithFailureWhenItsServicePortIsTaken() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            TestServer.config("startfail", "comm/service_port", String.valueOf(taken.getLocalPort()));
            Process p = start(System.getProperty("meip.conf"), "target/start-fail.log");
            try {
                assertTrue(p.waitFor(90, TimeUnit.SECONDS));
                assertEquals(1, p.exitValue());
            } finally {
                p.destroyForcibly();
            }
        }
    }

    /**
     * The buffer tree is deleted deepest-first, since a directory can only be deleted once it is
     * empty. This keeps an earlier run's buffered message from being sent again.
     */
    public void testMessageLeftInSendBufferAtShutdownIsSentAfterRestart() throws Exception {
        File buffers = new File("target/test-buffer/restart");
        if (buffers.exists()) {
            Files.walk(buffers.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        // 第一次启动时发送预处理线程长睡, 彩信留在发送缓冲区
        TestServer.config("restart", "thread/sendthread/timetosleep", "600000");
        TestServer.cleanDatabase();
        TestServer.sql("INSERT INTO ENTERPRISE VALUES ('cw','00001')", "INSERT INTO FUNC_APPNUMBER VALUES (10,'12')");
        MMSCStandIn mmsc = new MMSCStandIn(new MM7Config(Main.getCfg().get("comm/mm7/MM7_CONFIG_XML", "")), 600000);
        mmsc.start();
        Process first = server(1);
        try {
            MMSMessage msg = new MMSMessage();
            msg.setSender("cw", "admin", 10);
            msg.setSubject("重启");
            MMSContent content = new MMSContent();
            content.setContent("x".getBytes());
            msg.addContent(content);
            msg.addToReceiver("13900000001");
            assertEquals(0, new MMSMessageClient("127.0.0.1", 8810, "user", "password").send(msg));
        } finally {
            // destroy sends a normal termination request, which gives the service its chance to
            // write the send buffer to disk before it exits.
            first.destroy();
            assertTrue(first.waitFor(60, TimeUnit.SECONDS));
        }
        assertEquals(0, sent(mmsc, "重启"));
        // Exactly one buffered message file must be left on disk.
        assertEquals(1, new File(buffers, "sendbuffer/primiddle").list().length);

        // Rewriting the configuration without the override restores the normal send-thread sleep,
        // so the second process sends right away.
        TestServer.config("restart");
        Process second = server(2);
        try {
            // Polls for up to 15 seconds for the restored message to be submitted; the count must
            // then be exactly 1, so it was not sent twice.
            for (int i = 0; i < 60 && sent(mmsc, "重启") == 0; i++) Thread.sleep(250);
            assertEquals(1, sent(mmsc, "重启"));
        } finally {
            second.destroy();
            second.waitFor(60, TimeUnit.SECONDS);
            mmsc.stop();
        }
    }
}
