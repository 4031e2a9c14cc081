/*
 * Keeps named commons-dbcp2 pools in a static Hashtable: bind builds, checks and registers a pool,
 * replacing and closing any earlier pool under the name; lookup returns it or throws if the name
 * is unbound; unbind removes and closes it.
 */
package com.alteto.meip.util.db.pool;

import java.sql.SQLException;
import java.time.Duration;
import java.util.Hashtable;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * 按名称管理的数据库连接池(commons-dbcp2).
 */
public class ConnectionFactory {

    private static final Hashtable pools = new Hashtable();

    /**
     * 以参数建立连接池并按名称登记; 建立时取一次连接以检查参数
     */
    public static void bind(String name, ConnectionParam param) throws SQLException {
        BasicDataSource ds = new BasicDataSource();
        ds.setDriverClassName(param.getDriver());
        ds.setUrl(param.getUrl());
        ds.setUsername(param.getUser());
        ds.setPassword(param.getPassword());
        // The minimum serves as both the initial size and the minimum idle count.
        ds.setInitialSize(param.getMinConnection());
        ds.setMinIdle(param.getMinConnection());
        ds.setMaxTotal(param.getMaxConnection());
        ds.setMaxWait(Duration.ofMillis(param.getWaitTime()));
        ds.setTestOnBorrow(true);
        try {
            // Borrowing and closing one connection checks the driver, URL and login right away; on
            // failure the new pool is closed and the error rethrown, and any pool already bound
            // under the name stays.
            ds.getConnection().close();
        } catch (SQLException e) {
            ds.close();
            throw e;
        }
        BasicDataSource old = (BasicDataSource) pools.put(name, ds);
        if (old != null) {
            old.close();
        }
    }

    public static DataSource lookup(String name) throws SQLException {
        DataSource ds = (DataSource) pools.get(name);
        if (ds == null) {
            throw new SQLException("Connection pool " + name + " is not bound.");
        }
        return ds;
    }

    public static void unbind(String name) throws SQLException {
        BasicDataSource ds = (BasicDataSource) pools.remove(name);
        if (ds != null) {
            ds.close();
        }
    }
}
