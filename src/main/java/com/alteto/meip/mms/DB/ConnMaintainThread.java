/*
 * Background thread that repeatedly probes the database through DatabaseManager and publishes the
 * result in the static dbStatus and dbErrorDesc fields for other code to read. Each pass runs
 * checkDBStatus, then, once per calendar day during the configured hour, shuts the connection pool
 * down with uninit and rebuilds it with pureInit, then sleeps for the configured check interval.
 * checkDBStatus also rebuilds the pool itself when the probe fails with certain vendor error
 * codes, chosen by the configured database type. The loop ends when isStop() returns true.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.Main;
import com.alteto.meip.util.lang.ThreadBase;
import com.alteto.meip.util.log.TraceFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

public class ConnMaintainThread extends ThreadBase {
	private static final String PN =  "[数据库管理] "; 
	/**
	 * Day of month of the last daily rebuild; 0 never equals a real day (1 to 31), so the first
	 * pass within the clear hour always rebuilds.
	 */
	private int lastClearDay = 0;
	/**
	 * Starts true, so the database counts as available until the first check finishes.
	 */
	public static boolean dbStatus = true;
	/**
	 * Empty after a successful probe; otherwise a short reason text for the last failure.
	 */
	public static String dbErrorDesc = "";
	
    public static String getDbErrorDesc() {
		return dbErrorDesc;
	}
	public static void setDbErrorDesc(String dbErrorDesc) {
		ConnMaintainThread.dbErrorDesc = dbErrorDesc;
	}
	
    public static boolean isDbStatus() {
		return dbStatus;
	}

	public static void setDbStatus(boolean _dbStatus) {
		dbStatus = _dbStatus;
	}
	
	public ConnMaintainThread(){
		super("CMT");
	}
		
    public void run() {
    	TraceFactory.getTrace().trace(getName() + " 维护数据库线程启动. _t: "+Main.getCfg().getInt("database/check_time", 10), 2);
        int clearHour = 4;
        int dbCheckTime = 10;
        // Values fall back to hour 4 and 10 seconds; an interval outside 5 to 600 is replaced by
        // 20, not by 10, so a configured 3 gives 20-second waits. An exception while reading keeps
        // whatever values were already assigned.
        try{
        	clearHour = Main.getCfg().getInt("comm/conn_clear_hour", 4);
        	dbCheckTime = Main.getCfg().getInt("database/check_time", 10); 
        	if(dbCheckTime < 5 || dbCheckTime > 600){
        		dbCheckTime = 20;
        	}
        }catch(Exception e){
        }

        while (!isStop()) {
        	dbStatus = checkDBStatus();
        	
        	int hour = java.util.Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        	int curDay = java.util.Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        	// The rebuild fires on the first pass whose hour equals clearHour and whose day
        	// differs from lastClearDay.
        	if((hour == clearHour) && (lastClearDay != curDay)){
        		// Recorded before the rebuild, so a rebuild that throws is not retried until the
        		// next day.
        		lastClearDay = curDay;
        		try{
        			Thread.sleep(10000);
        			TraceFactory.getTrace().trace(getName() + " 数据库清理中 ... ");
        			DatabaseManager.uninit();
        			Thread.sleep(2*1000);
        			DatabaseManager.pureInit();
        			TraceFactory.getTrace().trace(getName() + " 数据库清理并启动启动完毕.");
        			
        			//重设数据库statistics
        			updateStatistics();
        			TraceFactory.getTrace().trace(getName() + " 数据库Update Statistics完毕.");
        		}
        		catch(Exception e){
        			TraceFactory.getTrace().trace(getName() + ": "+e, 8);
                    TraceFactory.getTrace().trace(e, 8);
        		}
        		
        	}
        	
            try {
                // Waits dbCheckTime seconds between checks, for example 20 gives 20000 ms; any
                // exception from the wait is ignored and the loop re-tests isStop().
                sleep(dbCheckTime * 1000, 500);
            } catch (Exception e) {
            }
        }
        TraceFactory.getTrace().trace(PN + "thread stop ok,线程" + PN + "正常结束.", 2);
    }
    
    public void updateStatistics(){
    }
    
    /**
     * 检查数据库连接是否可用，按数据库类型在特定错误码下重建连接池
     * @return 数据库是否可用
     */
    public boolean checkDBStatus(){
    	// The database type, defaulting to informix, decides below which error codes trigger a
    	// pool rebuild.
    	String dbType = Main.getCfg().get("database/type", "informix");
    	
    	boolean retB = true;
    	Connection conn = null;
    	Statement st = null;
    	try{
   			TraceFactory.getTrace().trace(PN + "DB Checking...", 1);
			conn = DatabaseManager.getConnection();
			// A null or closed connection returns false directly; the finally block still runs and
			// closes conn when it is not null.
			if(conn == null || conn.isClosed()){
				dbErrorDesc = "数据连接池获取数据库连接异常";
				return false;
			}
    		st = conn.createStatement();
    		// Success clears any earlier error text, which is how callers see the database is
    		// back.
    		st.execute(DatabaseManager.dbCheckSql);
    		dbErrorDesc = "";
    		
    	}
    	catch(SQLException sqlE){
    		retB = false;
			dbErrorDesc = "数据库异常，errorCode: "+sqlE.getErrorCode();
			
			// Only these code and type pairs rebuild the pool: -99999 on db2, -79716 or -908 on
			// informix, 17002 on oracle; any other code is only logged. A rebuild leaves retB
			// false, so this call still returns false.
			if (sqlE.getErrorCode() == -99999 && dbType.equalsIgnoreCase("db2")) {
				try{
    				DatabaseManager.uninit();
    				
    				try{
        				Thread.sleep(1000);
        			}catch (Exception e) { }
        			
    				DatabaseManager.pureInit();
				}
				catch(Exception e){}
    		}
			else if((sqlE.getErrorCode() == -79716|| sqlE.getErrorCode() == -908) && dbType.equalsIgnoreCase("informix")){
    			try{
    				DatabaseManager.uninit();
    				
    				try{
        				Thread.sleep(1000);
        			}catch (Exception e) { }
        			
    				DatabaseManager.pureInit();
    			}
    			catch(Exception e){
    			}
    		}
			//ORA-17002: 通讯错误(Io 异常: Connection reset)
			else if(sqlE.getErrorCode() == 17002 && dbType.equalsIgnoreCase("oracle")){
				
				TraceFactory.getTrace().trace(PN+"数据库检查异常sql ["+DatabaseManager.dbCheckSql+"], SqlExp："+sqlE, 8);
				TraceFactory.getTrace().trace(sqlE, 8);
				
				TraceFactory.getTrace().trace(PN +"连接池重新初始化！！！", 2);
				// Up to three uninit and pureInit attempts, one second apart; the first attempt
				// that throws nothing stops the retries, and each failed attempt logs the original
				// sqlE.
				for(int i=0;i<3;i++){
					try{
						TraceFactory.getTrace().trace(PN+"尝试清空连接池... ", 2);
						DatabaseManager.uninit();
						
						try {
							Thread.sleep(1*1000);
						} catch (Exception e1) {
						}
						
						TraceFactory.getTrace().trace(PN+"尝试初始化连接池... ", 2);
						DatabaseManager.pureInit();//先初始化一下
						this.setDbStatus(true);
						break;//如果如果没有异常，重新初始化成功，直接退出循环
						
					}catch(Exception eee){
						TraceFactory.getTrace().trace(PN+"数据库初始化失败！ ", 8);
						TraceFactory.getTrace().trace(sqlE, 8);
					}
				}//end for
			}
			else{
				TraceFactory.getTrace().trace(PN+"数据库检查异常sql ["+DatabaseManager.dbCheckSql+"], SqlExp："+sqlE, 8);
			}
		}
		catch(Exception er){
			// Keeps an error text set earlier in this call and fills in the generic pool message
			// only when the text is null or blank.
			retB = false;
			if(dbErrorDesc == null || dbErrorDesc.trim().length() == 0){
				dbErrorDesc = "数据连接池获取数据库连接异常";
			}
			TraceFactory.getTrace().trace(PN + "数据库检查异常Exp："+er, 8);
			TraceFactory.getTrace().trace(er, 8);
		}
		finally{
			//关闭statement
			try {if(st != null)st.close();}catch (Exception e){}
			//关闭连接
			try {if(conn != null)conn.close();}catch (Exception e){}
		}
		
		return retB;
    }
}
