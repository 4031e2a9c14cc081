/*
 * Lists the names of the tables visible through a connection's JDBC metadata.
 */
package com.alteto.meip.util.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JDatabase {

    /**
     * 从JDBC元数据列出表名; catalog 为 null 时取连接当前的库
     */
    public static String[] enumTables(Connection conn, String catalog, String schema) throws SQLException {
        List names = new ArrayList();
        // The % pattern matches every name, and the TABLE type leaves out views and other kinds
        // the driver reports.
        ResultSet rs = conn.getMetaData().getTables(catalog == null ? conn.getCatalog() : catalog, schema, "%",
                new String[] { "TABLE" });
        try {
            while (rs.next()) {
                names.add(rs.getString("TABLE_NAME"));
            }
        } finally {
            // Closed in finally, so the result set is released even if reading a row throws.
            rs.close();
        }
        return (String[]) names.toArray(new String[names.size()]);
    }
}
