/*
 * Typed front for one HDBuffer holding MMSMessage objects, configured from the
 * buffer/recieve2buffer settings. init must run before any other method: on first call it creates
 * the buffer, then passes the four settings, loads any files on disk and registers with the
 * heartbeat thread. fetchAll(String) takes only the messages from one sender eid and leaves the
 * rest queued.
 */
package com.alteto.meip.mms.buffer.hdbuffer;

import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.util.Manager;

import java.util.List;

/**
 * <p>Title: Recieve2Buffer.java</p>
 * 
 * <p>Description: 该缓冲区将数据全部保存存贮到硬盘</p>
 * 
 */
public class Recieve2Buffer implements Manager {

    private HDBuffer buffer;

    /**
     * 添加数据
     * 
     * @param msg
     *            彩信数据
     * @return -1 表示缓冲区已满或数据为空 ；0 表示添加数据正常
     */
    public int add(MMSMessage msg) {
        // A null message is refused without touching the buffer, so -1 can mean either null input
        // or a full buffer.
        if (msg != null) {
            return buffer.add(msg);
        }
        return -1;
    }

    /**
     * 提取数据
     * 
     * @return 提取到的彩信; null 表示没有数据或已停止输出
     */
    public MMSMessage fetch() {
        // The cast relies on every queued item being an MMSMessage.
        return (MMSMessage) buffer.fetch();
    }

    public List fetchAll() {
        return buffer.fetchAll();
    }

    /**
     * 提取企业 eid 的全部彩信, 其他企业的彩信留在缓冲区
     */
    public List fetchAll(String eid) {
        // A null eid matches nothing, so the result is empty and the buffer is left as it was.
        return buffer.fetchAll(obj -> eid != null && eid.equals(((MMSMessage) obj).getSender().getEid()));
    }

    /**
     * 保存input和output到硬盘
     */
    public void onTerminal() {
        buffer.onTerminal();
    }

    public void init() {
        if(buffer == null){
            buffer = new HDBuffer();
        }
        // Both size settings must be present and numeric, because an empty default fails
        // Integer.parseInt inside setParmValue.
        buffer.setParmValue("fileName", Main.getCfg().get("buffer/recieve2buffer/filename", ""));
        buffer.setParmValue("filePath", Main.getCfg().get("buffer/recieve2buffer/filepath", ""));
        buffer.setParmValue("maxInputSize", Main.getCfg().get("buffer/recieve2buffer/maxinputsize", ""));
        buffer.setParmValue("minOutputSize", Main.getCfg().get("buffer/recieve2buffer/minoutputsize", ""));
        buffer.init();
        // Once registered, the heartbeat thread calls onHeartbeat on this buffer.
        BufferManager.getInstance().getHDBufferHeartbeatThread().addListener(buffer);
    }
}
