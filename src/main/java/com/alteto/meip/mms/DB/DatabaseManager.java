/*
 * Manages one named JDBC connection pool, bound through ConnectionFactory with settings from the
 * application configuration, and prepares the database at startup. init binds the pool and creates
 * the record tables for the current and next period through TableMaintainThread. It then runs a
 * statement script and starts the table and connection maintenance threads. getConnection binds
 * the pool lazily through pureInit, and the volatile ready flag records whether the pool is bound;
 * uninit clears it. getTimestampSqlString formats dates as SQL literals for the database type that
 * init reads.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.util.db.pool.ConnectionFactory;
import com.alteto.meip.util.db.pool.ConnectionParam;
import com.alteto.meip.util.log.TraceFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.sql.DataSource;

public class DatabaseManager {
    /**
     * The pool is bound, looked up and unbound under this name; createNewDbsources binds extra
     * pools under other names.
     */
    private static final String POOL_NAME = "MMS_server";

    public static String dbCheckSql = "select typeid from etype where typeid=5";
    /**
     * Stays empty until init reads it, so before then getTimestampSqlString uses the plain quoted
     * format.
     */
    public static String dbType = "";

    /**
     * refreshConfig replaces this without rebinding, so new values reach a pool only at its next
     * bind.
     */
    private static ConnectionParam _param = new ConnectionParam();
    private static volatile boolean ready = false;

    private static ConnMaintainThread connMaintainThread = null;

    /**
     * 初始化连接池、记录表以及表维护线程和连接维护线程
     *
     * @throws Exception 当连接池初始化或记录表创建失败时抛出
     */
    public static final void init() throws Exception {
        dbCheckSql = Main.getCfg().get("database/check_sql", "select * from etype");
        dbType = Main.getCfg().get("database/type","informix");

        _param = getConnectionParam();
        try{
            TraceFactory.getTrace().trace("[DM] database ds binding ...",2);
            // If binding fails, ready stays false and no tables or threads are set up; a later
            // getConnection retries the bind through pureInit.
            ConnectionFactory.bind(POOL_NAME, _param);
        } catch (SQLException esql){
            System.out.println("SQL E: "+esql);
            System.out.println("SQL Code: "+ esql.getErrorCode());
            throw esql;
        }
        ready = true;

        TableMaintainThread tableThread = new TableMaintainThread();

        Connection conn = null;
        Calendar cal = Calendar.getInstance();

        //若设置了改变时间为1，说明表要以月为单位改变
        if(MMSUtil.getChangeTableTime()==1)
            cal.set(Calendar.DAY_OF_MONTH,1);
        try{
            conn = getConnection();

            if(tableThread.needCreateTable(conn, MMSUtil.getAllTableName())){
                TraceFactory.getTrace().trace("[DM] Creating current period tables.",2);
                tableThread.createTables(conn, cal);
            }else{
                TraceFactory.getTrace().trace("[DM] Current month table already exist.");
            }

            //若设置了表每月改变,则将日历变量调整为下个月1号
            if(MMSUtil.getChangeTableTime()==1)
                cal.add(Calendar.MONTH,1);
            else
                cal.add(Calendar.DAY_OF_MONTH,1);//否则每天改变

            // Worked case: on the 15th of a month in monthly mode, the calendar went to the 1st
            // and now moves to the 1st of the next month; in daily mode it moves from today to
            // tomorrow.
            if(tableThread.needCreateTable(conn, MMSUtil.getNextAllTableName())){
                TraceFactory.getTrace().trace("[DM] Creating next period tables.", 2);
                tableThread.createTables(conn, cal);
            } else{
                TraceFactory.getTrace().trace("[DM] Next month table already exist.");
            }

            createExecuteTables(conn);
        } catch(Exception e){
            TraceFactory.getTrace().trace("DM: 初始化短信记录表失败，详细信息如下：" , 22);
            TraceFactory.getTrace().trace(e , 22);
            throw e;
        } finally{
            try{
                if (conn != null)
                    conn.close();
            }
            catch (Exception e){}
        }
        tableThread.start();

        try{
            // A failure to start the connection maintenance thread is only logged, and init still
            // completes.
            connMaintainThread = new ConnMaintainThread();
            connMaintainThread.start();
        }catch(Exception e){
            TraceFactory.getTrace().trace("[DataManager] Create Conn Auto Manage Exception." , 8);
            TraceFactory.getTrace().trace(e , 8);
        }
    }

    /**
     * Synchronized and guarded by ready, so concurrent callers bind the pool only once. Because
     * getConnection calls this every time, the pool is bound again on the next request after
     * uninit.
     */
    public static synchronized void pureInit() throws Exception {
        if (!ready) {
            _param = getConnectionParam();
            ConnectionFactory.bind(POOL_NAME,_param);
            ready = true;
        }
    }
    /**
     * 重新读取连接池的配置参数
     *
     */
    public static void refreshConfig() {
        _param = getConnectionParam();
    }


    private static ConnectionParam getConnectionParam()
    {
        ConnectionParam param = new ConnectionParam();
        param.setDriver(Main.getCfg().get("database/driver", ""));
        param.setUrl(Main.getCfg().get("database/url", ""));
        param.setUser(Main.getCfg().get("database/user", ""));
        param.setPassword(Main.getCfg().get("database/password", ""));
        param.setWaitTime(Main.getCfg().getLong("database/waittime", 80000));
        param.setTimeoutValue(Main.getCfg().getLong("database/timeout", 60000));
        param.setMinConnection(Main.getCfg().getInt("database/connection_min", 1));
        param.setMaxConnection(Main.getCfg().getInt("database/connection_max", 5));
        param.setLockWaitTime(Main.getCfg().getInt("database/lock_wait_time", 30));
        param.setCoding(Main.getCfg().get("database/encode", "yes").trim().equalsIgnoreCase("yes"));
        param.setDbType(Main.getCfg().get("database/type","informix"));
        return param;
    }

    /**
     * 从连接池中获取一个Connection对象，使用完毕后，必须归还给连接池
     * @return 一个Connection对象
     * @throws Exception
     */
    public static final synchronized Connection  getConnection() throws Exception{
        // Callers must close the returned connection to give it back to the pool.
        pureInit();
        if(!ready){
            throw new SQLException("Connection Pool unavailabled.");
        }

        DataSource ds = ConnectionFactory.lookup(POOL_NAME);
        return ds.getConnection();
    }

    /**
     * 释放连接池资源
     *
     * @throws Exception
     */
    public static final synchronized void uninit() throws Exception{
        // Clearing ready lets the next getConnection bind the pool again through pureInit.
        ConnectionFactory.unbind(POOL_NAME);
        ready=false;
    }

    /**
     * Stops the connection maintenance thread, waits two seconds, then unbinds the pool. Any
     * exception along the way is swallowed and skips the steps after it.
     */
    public static void onTerminal(){

        try{

            connMaintainThread.stop(0);
            try { Thread.sleep(2000); } catch (InterruptedException ie) { }
            System.out.println("[DM] ---------------------------");
            System.out.println("[DM] Stopping connections ... ");
            DatabaseManager.uninit();
        }catch(Exception e){}
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * Runs a fixed script file with one statement per line. Blank lines and lines starting with #
     * or - are skipped. A failing statement is printed and the rest still run, and a missing file
     * is silently ignored.
     */
    public static void createExecuteTables(Connection conn) throws SQLException, IOException{
        String scriptName = "execut.sql";
        RandomAccessFile raf = null;

        PreparedStatement ps = null;

        try{
            String filename =  "c:/meip2/scripts/"+scriptName;
            raf = new RandomAccessFile(filename, "r");

            String line ;

            // RandomAccessFile.readLine turns each byte into one char without charset decoding, so
            // only single-byte text reads as written. A statement split across lines is sent as
            // separate pieces.
            while ( (line = raf.readLine())!= null) {
                line = line.trim();
                if ( line.length() == 0 ) continue;
                if( line.startsWith("#") ) continue;
                if ( line.startsWith("-") ) continue;

                line = line.trim();
                TraceFactory.getTrace().trace("\n[excute]execute SQL: "+line,2);
                ps = conn.prepareStatement(line);
                try{
                    ps.executeUpdate();
                }catch (Exception exp){
                    System.out.println("ee:"+exp);
                }
                ps.close();
            }
        } catch (FileNotFoundException e) {
        } catch (Exception e){
            System.out.println("e:"+e);

        } finally {
            if (ps!= null){
                try {
                    ps.close();
                    ps = null;
                }catch (Exception exp){}
            }
            if (raf !=null) {
                try {
                    raf.close();
                } catch (Exception exp){}
            }
        }
    }
    
    public void createNewDbsources(String pname)throws Exception{
        try{
            System.out.println("[DBM] database ds new binding <"+ pname + "> ...");
            ConnectionFactory.bind(pname,_param);
        } catch (SQLException esql){
            System.out.println("SQL E: "+esql);
            System.out.println("SQL Code: "+ esql.getErrorCode());
            throw esql;
        }
    }
    
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is used only inside
     * synchronized blocks.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * A null time becomes the unquoted text NULL. Otherwise, for oracle the yyyy-MM-dd HH:mm:ss
     * text is wrapped in to_date with the matching HH24:mi:ss mask, and for any other type it is
     * just quoted.
     */
    public static String getTimestampSqlString(Date time){
        if (time==null)
            return "NULL";
        StringBuffer sb = new StringBuffer();
        synchronized (sdf) {
        if (dbType.equalsIgnoreCase("oracle")){
            sb.append("to_date('");
            sb.append(sdf.format(new Date(time.getTime())));
            sb.append("','yyyy-MM-dd HH24:mi:ss')");
        }else{
            sb.append("'");
            sb.append(sdf.format(new Date(time.getTime())));
            sb.append("'");
        }
        }
        return sb.toString();
    }
}
