/*
 * Runs batches of SQL statements on a pooled or caller-supplied connection and builds SQL text by
 * hand. executeBatch reports which statements changed no rows, and addStringToSql appends a
 * quoted, escaped string literal or NULL to a buffer being assembled.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.util.log.TraceFactory;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class DBUtil {
    private static String PN = "[DBUtil] ";
    /**
     * 批量更新:
     * 以BatchUpdate的形式执行传入的全部SQL
     *
     * @param sql          待更新的SQL
     * @param connection   使用的连接，为null时从连接池获取并在执行后提交事务；执行结束后该连接会被关闭
     * @return 更新的结果
     *         1) 当存在更新行数为0的语句时，返回这些语句的序号列表
     *         2) 否则（包括发生SQL异常时），返回null
     */
    public static ArrayList executeBatch(String[] sql, Connection connection) throws Exception {
        int[] updateCounts = null;
        // Cleared only after execution, commit and the zero-count scan have all finished, so the
        // finally block rolls back whenever any earlier step threw.
        boolean isException = true;
        Connection conn = null;
        Statement stmt = null;
        try {
            // Without a supplied connection the batch runs in its own transaction and is committed
            // here; a supplied connection is not committed but is still closed by the finally
            // block.
            if (connection == null) {
              conn = DatabaseManager.getConnection();
              conn.setAutoCommit(false);
            } else {
              conn = connection;
            }
            ArrayList zeroCountIndexes = new ArrayList();
            stmt = conn.createStatement();
            for (int i = 0; i < sql.length; i++)
              stmt.addBatch(sql[i]);
            updateCounts = stmt.executeBatch();
            if (connection == null) {
              conn.commit();
            }

            // Only counts exactly 0 are collected; for example, counts {1, 0, 3, 0} give indexes
            // [1, 3], while driver values such as Statement.SUCCESS_NO_INFO (-2) are not reported.
            if (updateCounts != null && updateCounts.length > 0) {
              for (int i = 0; i < updateCounts.length; i++) {
                if (updateCounts[i] == 0) {
                  zeroCountIndexes.add(new Integer(i));
                }
              }
            }
            isException = false;
            if (zeroCountIndexes.size() > 0) {
                TraceFactory.getTrace().trace(PN+"[save方法]Batch update receiver出现问题,"+
                        "存在更新的行数为0的报告信息,数量为["+zeroCountIndexes.size()+
                        "],可能为不匹配的报告信息", 2);
                return zeroCountIndexes;
            }
        } catch (BatchUpdateException ex) {
            TraceFactory.getTrace().trace(PN+"[save方法]Batch update receiver出现问题,"
                    +"BatchUpdateException异常,存在更新失败的情况"
                    +",是否考虑将所有要更新的信息都将返回到缓冲区,待以后看具体情况再做处理", 8);
            TraceFactory.getTrace().trace(ex, 8);
        } catch (SQLException ex) {
            TraceFactory.getTrace().trace(PN+"[save方法]Batch update receiver出现问题,"
                +"SQLException异常,数据库访问方面有问题或者数据库不提供批量操作功能", 8);
            TraceFactory.getTrace().trace(ex, 8);
        } finally {
            if (isException) {
                try { conn.rollback(); } catch (Exception ex) {}
            }
            try { conn.setAutoCommit(true); } catch (Exception ex) {}
            try { stmt.close(); } catch (Exception ex) {}
            if (conn != null) {
              try {
                conn.close();
              }
              catch (Exception ex) {
              }
            }
        }
        return null;
    }


    /**
     * With textNotNull set, a null str becomes an empty quoted literal instead of NULL. Quotes
     * inside str are doubled, so it's becomes 'it''s'. A null buffer is ignored.
     */
    public static void addStringToSql(StringBuffer sql, String str,
                                      boolean textNotNull) {
        if (sql == null)return;
        if (str == null && !textNotNull) {
            sql.append("NULL");
        }else {
            sql.append("'");
            if (str != null) {
                // 转义单引号，避免破坏SQL字符串
                sql.append(str.replace("'", "''"));
            }
            sql.append("'");
        }
    }
}
