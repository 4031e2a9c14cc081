/*
 * Gives worker threads a volatile stop flag that stop(int) sets before interrupting, so a run loop
 * blocked in sleep wakes and sees it.
 */
package com.alteto.meip.util.lang;

/**
 * 工作线程基类: 以 isStop() 控制循环, stop(int) 请求结束并唤醒线程.
 */
public class ThreadBase extends Thread {

    private volatile boolean stop = false;

    public ThreadBase() {
        super();
    }

    public ThreadBase(String name) {
        super(name);
    }

    public boolean isStop() {
        return stop;
    }

    /**
     * 请求线程结束
     * @param wait 大于0时等待线程结束的最长毫秒数
     */
    public void stop(int wait) {
        stop = true;
        interrupt();
        if (wait > 0) {
            try {
                // If the calling thread is interrupted while joining, the wait just ends early.
                join(wait);
            } catch (InterruptedException e) {
            }
        }
    }
}
