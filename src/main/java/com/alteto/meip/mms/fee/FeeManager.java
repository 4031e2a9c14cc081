/*
 * Logs the start and stop of fee authorization; no charging rule is applied and no state is kept.
 */
package com.alteto.meip.mms.fee;

import com.alteto.meip.util.log.TraceFactory;

/**
 * 计费鉴权管理器: 目前没有计费规则, 只记录启停
 */
public class FeeManager {

    private static String PN = "[FeeManager] ";

    public static void init() {
        TraceFactory.getTrace().trace(PN + "计费鉴权管理器启动(无计费规则).", 2);
    }

    public static void onTerminal() {
        TraceFactory.getTrace().trace(PN + "计费鉴权管理器停止.", 2);
    }
}
