/*
 * getTrace returns one Trace for every caller, so all writes share one lock.
 */
package com.alteto.meip.util.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志工厂: 所有模块共用一个日志对象, 带时间戳写到标准输出.
 * <li>级别: 1 调试, 2 信息, 8 和 22 错误.
 */
public class TraceFactory {

    private static final Trace trace = new Trace();

    public static Trace getTrace() {
        return trace;
    }

    public static class Trace {

        /**
         * SimpleDateFormat is not thread-safe, but it is used only inside the synchronized trace,
         * so format calls never overlap.
         */
        private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        public synchronized void trace(String msg, int level) {
            System.out.println(fmt.format(new Date()) + " [" + level + "] " + msg);
        }

        public void trace(String msg) {
            trace(msg, 1);
        }

        /**
         * Reenters the same lock, so no other Trace line lands between a message and its stack
         * trace.
         */
        public synchronized void trace(Throwable e, int level) {
            trace(String.valueOf(e), level);
            e.printStackTrace(System.out);
        }
    }
}
