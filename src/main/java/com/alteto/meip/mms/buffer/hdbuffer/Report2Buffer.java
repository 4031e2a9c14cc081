/*
 * Typed front for one HDBuffer holding StateReport objects, configured from the
 * buffer/report2buffer settings. init must run before any other call. It creates the buffer only
 * if absent, then applies the four settings, loads any files on disk and registers with the
 * heartbeat thread. Items added here wait in input until the heartbeat moves them to output, where
 * fetch and fetchAll take them.
 */
package com.alteto.meip.mms.buffer.hdbuffer;

import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.api.client.StateReport;
import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.util.Manager;

import java.util.List;

public class Report2Buffer implements Manager {

    /**
     * 缓冲器
     */
    private HDBuffer buffer;

    public Report2Buffer() {
    }

    /**
     * 初始化 创建缓冲器实例 读取配置 装入文件
     */
    public void init() {
        if (buffer == null) {
            buffer = new HDBuffer();
        }
        // The two size settings must be numeric, because an empty default fails Integer.parseInt
        // in setParmValue.
        buffer
                .setParmValue(
                        "fileName",
                        Main.getCfg().get("buffer/report2buffer/filename", ""));
        buffer.setParmValue("filePath", Main.getCfg().get(
                "buffer/report2buffer/filepath", ""));
        buffer.setParmValue("maxInputSize", Main.getCfg().get(
                "buffer/report2buffer/maxinputsize", ""));
        buffer.setParmValue("minOutputSize", Main.getCfg().get(
                "buffer/report2buffer/minoutputsize", ""));
        buffer.init();
        // Without this registration, nothing would spill input to disk or refill output.
        BufferManager.getInstance().getHDBufferHeartbeatThread()
                .addListener(buffer);
    }

    /**
     * 添加一个StateReport到缓冲器
     * 
     * @param info
     *            任务状态报告 将要保存的Object
     * @return -1 缓冲器已满或数据为空 0 加入正常
     */
    public int add(StateReport info) {
        // Null is refused without reaching the buffer; otherwise the buffer's 0 or -1 is passed
        // on.
        if (info != null) {
            return buffer.add(info);
        }
        return -1;
    }

    /**
     * 提取一个StateReport
     * 
     * @return StateReport状态报告
     */
    public StateReport fetch() {
        // Returns null when output is empty or stopped; the cast assumes only StateReport objects
        // were queued.
        return (StateReport) buffer.fetch();
    }

    public List fetchAll() {
        return buffer.fetchAll();
    }


    public void onTerminal() {
        buffer.onTerminal();
    }

}
