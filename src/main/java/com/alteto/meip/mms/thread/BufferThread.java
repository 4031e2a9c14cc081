/*
 * Runs a loop that takes items from a buffer through the subclass's fetch and passes each one to
 * handle until the thread is stopped. When fetch returns null, the loop sleeps timeToSleep ms
 * before polling again.
 */
package com.alteto.meip.mms.thread;

import com.alteto.meip.util.lang.ThreadBase;
import com.alteto.meip.util.log.TraceFactory;

/**
 * 缓冲区处理线程: 从缓冲区逐项取出处理, 缓冲区空时休眠 timeToSleep 毫秒
 */
public abstract class BufferThread extends ThreadBase {

    private int timeToSleep = 1000;

    protected BufferThread(String name) {
        super(name);
    }

    public void run() {
        String pn = "[" + getName() + "] ";
        // Stop is checked only between items, so a handle call in progress finishes first.
        while (!isStop()) {
            Object item = fetch();
            if (item == null) {
                try {
                    // An interrupt only ends the sleep early; the loop then checks isStop again.
                    sleep(timeToSleep);
                } catch (InterruptedException e) {
                }
                continue;
            }
            try {
                // An exception from one item is logged and the loop moves on to the next item.
                handle(item);
            } catch (Exception e) {
                TraceFactory.getTrace().trace(pn + "[run()]处理时出现异常: " + e, 8);
                TraceFactory.getTrace().trace(e, 8);
            }
        }
        TraceFactory.getTrace().trace(pn + "thread stop ok,线程" + pn + "正常结束.", 2);
    }

    /**
     * @return 缓冲区的下一项, 没有时为 null
     */
    protected abstract Object fetch();

    protected abstract void handle(Object item) throws Exception;

    /**
     * Takes effect at the next empty poll.
     */
    public void setTimeToSleep(int timeToSleep) {
        this.timeToSleep = timeToSleep;
    }
}
