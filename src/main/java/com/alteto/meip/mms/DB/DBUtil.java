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
        boolean isException = true;
        Connection conn = null;
        Statement stmt = null;
        try {
            if (connection == null) {
              conn = DatabaseManager.getConnection();
              conn.setAutoCommit(false);
            } else {
              conn = connection;
            }
            ArrayList completeCountList = new ArrayList();
            stmt = conn.createStatement();
            for (int i = 0; i < sql.length; i++)
              stmt.addBatch(sql[i]);
            updateCounts = stmt.executeBatch();
            if (connection == null) {
              conn.commit();
            }

            int totalRows = 0;
            if (updateCounts != null && updateCounts.length > 0) {
              for (int i = 0; i < updateCounts.length; i++) {
                totalRows += updateCounts[i];
                if (updateCounts[i] == 0) {
                  completeCountList.add(new Integer(i));
                }
              }
            }
            isException = false;
            if (completeCountList.size() > 0) {
                TraceFactory.getTrace().trace(PN+"[save\u65b9\u6cd5]Batch update receiver\u51fa\u73b0\u95ee\u9898,"+
                        "\u5b58\u5728\u66f4\u65b0\u7684\u884c\u6570\u4e3a0\u7684\u62a5\u544a\u4fe1\u606f,\u6570\u91cf\u4e3a["+completeCountList.size()+
                        "],\u53ef\u80fd\u4e3a\u4e0d\u5339\u914d\u7684\u62a5\u544a\u4fe1\u606f", 2);
                return completeCountList;
            }
        } catch (BatchUpdateException ex) {
            TraceFactory.getTrace().trace(PN+"[save\u65b9\u6cd5]Batch update receiver\u51fa\u73b0\u95ee\u9898,"
                    +"BatchUpdateException\u5f02\u5e38,\u5b58\u5728\u66f4\u65b0\u5931\u8d25\u7684\u60c5\u51b5"
                    +",\u662f\u5426\u8003\u8651\u5c06\u6240\u6709\u8981\u66f4\u65b0\u7684\u4fe1\u606f\u90fd\u5c06\u8fd4\u56de\u5230\u7f13\u51b2\u533a,\u5f85\u4ee5\u540e\u770b\u5177\u4f53\u60c5\u51b5\u518d\u505a\u5904\u7406", 8);
            TraceFactory.getTrace().trace(ex, 8);
        } catch (SQLException ex) {
            TraceFactory.getTrace().trace(PN+"[save\u65b9\u6cd5]Batch update receiver\u51fa\u73b0\u95ee\u9898,"
                +"SQLException\u5f02\u5e38,\u6570\u636e\u5e93\u8bbf\u95ee\u65b9\u9762\u6709\u95ee\u9898\u6216\u8005\u6570\u636e\u5e93\u4e0d\u63d0\u4f9b\u6279\u91cf\u64cd\u4f5c\u529f\u80fd", 8);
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
