/*
 * Plain bean for pool settings; ConnectionFactory.bind reads the driver, URL, user, password, wait
 * time and the minimum and maximum connection counts.
 */
package com.alteto.meip.util.db.pool;

/**
 * 连接池参数.
 * <li>timeoutValue, coding 和 lockWaitTime 只保存, 连接池不使用.
 */
public class ConnectionParam {
    private String driver;
    private String url;
    private String user;
    private String password;
    /**
     * bind passes it to the pool as its maxWait Duration.
     */
    private long waitTime;
    private long timeoutValue;
    /**
     * bind uses it as both the initial size and the minimum idle count of the pool.
     */
    private int minConnection;
    /**
     * bind uses it as the pool's maxTotal, the limit on connections open at once, counting both
     * idle and borrowed ones.
     */
    private int maxConnection;
    private int lockWaitTime;
    private boolean coding;
    private String dbType;

    public String getDriver() { return driver; }
    public void setDriver(String driver) { this.driver = driver; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    /** 取连接时最长等待的毫秒数 */
    public long getWaitTime() { return waitTime; }
    public void setWaitTime(long waitTime) { this.waitTime = waitTime; }
    public void setTimeoutValue(long timeoutValue) { this.timeoutValue = timeoutValue; }
    public int getMinConnection() { return minConnection; }
    public void setMinConnection(int minConnection) { this.minConnection = minConnection; }
    public int getMaxConnection() { return maxConnection; }
    public void setMaxConnection(int maxConnection) { this.maxConnection = maxConnection; }
    public void setLockWaitTime(int lockWaitTime) { this.lockWaitTime = lockWaitTime; }
    public void setCoding(boolean coding) { this.coding = coding; }
    public void setDbType(String dbType) { this.dbType = dbType; }
}
