/*
 * Typed front for one HDBuffer holding ReportInfo objects, configured from the buffer/reportbuffer
 * settings. init must be called before add, fetch or onTerminal. It creates the buffer on first
 * call, then applies the settings, reloads files from disk and registers with the heartbeat
 * thread. The heartbeat spills input to disk and refills output for fetch.
 */
package com.alteto.meip.mms.buffer.hdbuffer;

import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.client.ReportInfo;
import com.alteto.meip.mms.util.Manager;

/**
 * <p>Title: ReportBuffer.java</p>
 * 
 * <p>Description: 状态报告缓冲器</p>
 * 
 */
public class ReportBuffer implements Manager {

    /**
     * 缓冲器
     */
    private HDBuffer buffer;

    public ReportBuffer() {}

    /**
     * 初始化 创建缓冲器实例 读取配置 装入文件
     */
    public void init() {
        if(buffer == null){
            buffer = new HDBuffer();
        }
        // maxinputsize and minoutputsize must be set to numbers, since an empty default fails
        // Integer.parseInt.
        buffer.setParmValue("fileName",
                Main.getCfg().get("buffer/reportbuffer/filename", ""));
        buffer.setParmValue("filePath",
                Main.getCfg().get("buffer/reportbuffer/filepath", ""));
        buffer.setParmValue("maxInputSize", Main.getCfg().get(
                "buffer/reportbuffer/maxinputsize", ""));
        buffer.setParmValue("minOutputSize", Main.getCfg().get(
                "buffer/reportbuffer/minoutputsize", ""));
        buffer.init();
        // Registration makes the heartbeat thread call onHeartbeat on this buffer.
        BufferManager.getInstance().getHDBufferHeartbeatThread()
                .addListener(buffer);
    }

    /**
     * 添加一个ReportInfo到缓冲器
     * 
     * @param reportInfo
     *            任务状态报告 将要保存的Object
     * @return -1 缓冲器已满或数据为空 0 加入正常
     */
    public int add(ReportInfo reportInfo) {
        // Null is refused here, so -1 covers both null input and a full buffer.
        if (reportInfo != null) {
            return buffer.add(reportInfo);
        }
        return -1;
    }

    /**
     * 提取一个ReportInfo
     * 
     * @return ReportInfo状态报告
     */
    public ReportInfo fetch() {
        // Null when nothing is ready or output has been stopped; the cast assumes only ReportInfo
        // objects were queued.
        return (ReportInfo) buffer.fetch();
    }

    
    public void onTerminal() {
        buffer.onTerminal();
    }

}
