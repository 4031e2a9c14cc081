/*
 * Batches database write tasks. Producers call add, and the database heartbeat thread calls
 * onHeartbeat. Once the count reaches maxSize, or the oldest waiting item has waited maxDelay ms,
 * the whole list is taken out under its lock and handed to the subclass's save(List). init must
 * run first to read the limits and register with the heartbeat thread, and onTerminal flushes
 * whatever remains. The two limits can also be read and changed by name at run time through the
 * Parm methods.
 */
package com.alteto.meip.mms.buffer.dbbuffer;

import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.buffer.BufferHeartbeat;
import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.util.Manager;
import com.alteto.meip.mms.util.Parm;
import com.alteto.meip.util.log.TraceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库任务缓冲区: 数量达到 maxSize 或最早一条等待超过 maxDelay 毫秒时, 在数据库心跳中写入数据库.
 * <li>参数从配置 buffer/[名称]/maxsize 和 buffer/[名称]/maxdelay 读取.
 */
public abstract class DBBuffer implements BufferHeartbeat, Parm, Manager {

    /**
     * Key under buffer/ in the configuration and prefix of log lines.
     */
    private String name;

    /**
     * Pending items; also the lock that guards firstAddTime.
     */
    private List list = new ArrayList();

    /** 最早一条加入的时间 */
    private long firstAddTime = 0;

    /**
     * Default kept when buffer/[name]/maxsize is absent.
     */
    private int maxSize = 100;

    /**
     * Default in milliseconds, kept when buffer/[name]/maxdelay is absent.
     */
    private long maxDelay = 3000;

    protected DBBuffer(String name) {
        this.name = name;
    }

    public void init() {
        // The current field values act as defaults, so a missing key keeps 100 and 3000.
        maxSize = Main.getCfg().getInt("buffer/" + name + "/maxsize", maxSize);
        maxDelay = Main.getCfg().getLong("buffer/" + name + "/maxdelay", maxDelay);
        BufferManager.getInstance().getDBBufferHeartbeatThread().addListener(this);
    }

    public int add(Object obj) {
        // Null items are refused with -1; 0 means queued.
        if (obj == null) return -1;
        synchronized (list) {
            // Only the first item after an empty list starts the delay clock, so the age checked
            // is that of the oldest waiting item.
            if (list.isEmpty()) firstAddTime = System.currentTimeMillis();
            list.add(obj);
        }
        return 0;
    }

    public void onHeartbeat() {
        boolean due;
        synchronized (list) {
            // Example with the defaults: a single item added at t=0 is flushed by the first
            // heartbeat at or after t=3000, and 100 items are flushed at the next heartbeat
            // whatever their age.
            due = list.size() >= maxSize
                    || (list.size() > 0 && System.currentTimeMillis() - firstAddTime >= maxDelay);
        }
        // save runs outside the lock, so add is not blocked while the database write is in
        // progress.
        if (due) save();
    }

    /**
     * 将缓冲区中的全部任务写入数据库
     */
    public void save() {
        List items;
        synchronized (list) {
            if (list.isEmpty()) return;
            // Copy then clear under the lock, so items added during the write go into the next
            // batch.
            items = new ArrayList(list);
            list.clear();
        }
        try {
            save(items);
        } catch (Exception e) {
            // A batch whose save throws is logged with its item count and is not put back into the
            // list.
            TraceFactory.getTrace().trace("[" + name + "] 写入数据库出现异常, 丢失 " + items.size() + " 条: " + e, 8);
            TraceFactory.getTrace().trace(e, 8);
        }
    }

    /**
     * 写入一批任务
     */
    protected abstract void save(List items) throws Exception;

    /**
     * Flushes the remainder at shutdown regardless of size or age.
     */
    public void onTerminal() {
        save();
    }

    /**
     * Names match ignoring case and unknown names are ignored; a non-numeric value makes parseInt
     * or parseLong throw NumberFormatException to the caller.
     */
    public void setParmValue(String parmName, String parmValue) {
        if (parmName.equalsIgnoreCase("maxSize")) {
            maxSize = Integer.parseInt(parmValue);
        } else if (parmName.equalsIgnoreCase("maxDelay")) {
            maxDelay = Long.parseLong(parmValue);
        }
    }

    public String[] getParmNames() {
        return new String[] { "maxSize", "maxDelay" };
    }

    /**
     * Returns null for an unknown name.
     */
    public String getParmValue(String parmName) {
        if (parmName.equalsIgnoreCase("maxSize")) {
            return String.valueOf(maxSize);
        } else if (parmName.equalsIgnoreCase("maxDelay")) {
            return String.valueOf(maxDelay);
        }
        return null;
    }
}
