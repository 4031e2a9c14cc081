/*
 * Creates the period-named MMS tables by running a SQL script, either once from the command line
 * through main or hourly as a background thread. Both paths ask needCreateTable whether any
 * expected table is missing and, if one is, call createTables. createTables reads
 * scripts/<dbtype>-templete.sql, fills {0} with a yyMMdd date and {1} with a millisecond
 * timestamp, and executes each statement that ends in ';'. The thread works only between 1:00 and
 * 3:00. It targets the next day, or the first of next month when MMSUtil's change-table time is 1.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.util.common.ParamUtils;
import com.alteto.meip.util.db.JDatabase;
import com.alteto.meip.util.lang.ThreadBase;
import com.alteto.meip.util.log.TraceFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 创建彩信MMS相关表
 */
public class TableMaintainThread extends ThreadBase {
	//脚本的路径和名称
	private final static String SCRIPT_DIRECTORY = "scripts";
	/**
	 * Prefixed with the lower-cased database type, giving for example informix-templete.sql.
	 */
	private static String SCRIPT_FILENAME = "templete.sql";
	/**
	 * Default only; createTables overwrites it from the configuration on every call.
	 */
	private static String dbType = "INFORMIX";

	private static String PN = "[TableMaintainThread]";

	public TableMaintainThread() {
		super("TMT");
	}

	/**
	 * 此方法独立运行从命令行创建彩信相关的营帐表。只需要提供数据库连接相关的参数即可
	 * @param args String[] -driver [DRIVER] -url [URL] -user [USER] -pass [PASS]
	 */
	public static void main(String[] args) throws Exception {
		// Must run first, because createTables and needCreateTable both read Main.getCfg().
		Main.readConfig();
		TableMaintainThread tmt = new TableMaintainThread();
		ParamUtils param = new ParamUtils(args);

		String driver = param.getAttribute("driver");
		// printHelp exits the JVM, so a missing driver or url stops the program here.
		if (driver == null || driver.length() == 0) {
			printHelp("driver");
		}

		String url = param.getAttribute("url");
		if (url == null || url.length() == 0) {
			printHelp("url");
		}

		String user = param.getAttribute("user"); //不用控制为null
		String pass = param.getAttribute("pass");

		// Loading the driver class lets DriverManager find it for the URL below.
		Class.forName(driver).newInstance();
		System.out.println("Load driver ok.");
		Connection conn = DriverManager.getConnection(url, user, pass);
		System.out.println("Connected to " + url);

		System.out.print("Creating table ... ");
		try {
			Calendar cal = Calendar.getInstance();
			// Uses the current table names and today's calendar, so {0} becomes today's date, or
			// the 1st in monthly mode.
			if (tmt.needCreateTable(conn, MMSUtil.getAllTableName())) {
				tmt.createTables(conn, cal);
			}
		}
		finally {
			conn.close();
		}
		System.out.println("Done");
	}

	private static void printHelp(String key) {
		StringBuffer b = new StringBuffer();
		b.append("Error read ");
		b.append(key);
		b.append("\nUsage:\njava ");
		b.append(TableMaintainThread.class.getName());
		b.append(" -driver [DRIVER] -url [URL] -user [USER] -pass [PASS]");
		System.out.println(b.toString());
		// Exits with status 0 even though an argument was missing.
		System.exit(0);
	}

	/**
	 * <p>Description: 每次运行时都会判断下一周期的相关表是否已经建立，
	 * 且以上工作只会在凌晨1:00 - 3:00之间进行
	 * </p>
	 */
  public void run() {
	  while(!isStop()) {
		  Connection conn = null;
		  // Local hour of day; only hours 1 and 2 pass the check, so each night gives at most two
		  // attempts.
		  int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		  //只在凌晨的1:00-3:00进行检查
		  if (hour<3 && hour>=1) {
			  Calendar nextCal = Calendar.getInstance();
			  //如果计量周期为1个月，取下个月将1号
			  if (MMSUtil.getChangeTableTime()==1) { //监控下个月，所以要在当前时间的基础上加一个月,然后从1号开始
				  // Day 1 is set before the month is added, so any day of the month becomes the
				  // 1st of the following month.
				  nextCal.set(Calendar.DATE, 1);
				  nextCal.add(Calendar.MONTH, 1);
			  } else { //计量周期为1天，取明天的时间
				  nextCal.add(Calendar.DAY_OF_MONTH, 1);
			  }
			  try {
				  conn = DatabaseManager.getConnection();
				  String[] nextTableNames = MMSUtil.getNextAllTableName();
				  // Checks the next period's names, so a run that succeeded at 1:00 finds the
				  // tables present at 2:00 and does nothing.
				  if (this.needCreateTable(conn, nextTableNames)) {
					  TraceFactory.getTrace().trace(
							  PN + " Creating next period tables..." ,2);
					  this.createTables(conn, nextCal);
				  }
			  }
			  catch (Exception e) {
				  TraceFactory.getTrace().trace(
						  getName() + ": " + e,
						  8);
					TraceFactory.getTrace().trace(e ,8);

				}
				finally {
					nextCal = null;
					if (conn != null) {
						try {
							conn.close();
							conn = null;
						}
						catch (Exception e) {}
					}
				}
			}

			//每隔 1个小时检查一次
			try {
				sleep(3600000, 300);
			}
			catch (Exception e) {
				// Any exception from sleep ends the loop and the thread.
				break;
			}
		}
  }

  /**
   *
   * <p>Description: 执行建表相关的DB脚本
   * </p>
   * @param conn Connection
   * @param cal Calendar
   * @throws SQLException
   * @throws IOException
   */
	public void createTables(Connection conn, Calendar cal) throws
      SQLException, IOException {
		// Read again on each call, so a configuration change picks a different script.
		dbType = Main.getCfg().get("database/type","informix");

		String scriptName = dbType.trim().toLowerCase() + "-" + SCRIPT_FILENAME;
		RandomAccessFile raf = null;
		PreparedStatement ps = null;

		try {
			String filename = SCRIPT_DIRECTORY + File.separator + scriptName;
			// The path is relative to the process's working directory.
			raf = new RandomAccessFile(filename, "r");
			//脚本中的{0}替换为yymmdd形式的日期，{1}替换为基于当前时间的唯一字符串
			Object args[] = new Object[] {
			   getCurrentYYMMDD(cal), getUniqueString()};
			StringBuffer sb = new StringBuffer();
			String line = null;

			// Runs until end of file or until a stop is requested. A statement may span several
			// lines, which are joined with spaces until a line ends in ';'; for example "CREATE
			// TABLE t_{0} (" and "id INT);" become one statement.
			do
			{
				line = raf.readLine();
				if (line == null) {
					break;
				}
				line = line.trim();
				// Blank lines and lines starting with '#' or '-' (which covers '--' comments) are
				// skipped.
				if (line.length() == 0 || line.startsWith("#") || line.startsWith("-")) {
					continue;
				}
				boolean lineEnd = line.endsWith(";");
				if (lineEnd) {
					// The trailing ';' is removed before the text is sent through JDBC.
					line = line.substring(0, line.length() - 1);
				}

				// MessageFormat also applies its quoting rules, so single quotes in a script line
				// are consumed unless they are doubled.
				line = MessageFormat.format(line, args);
				sb.append(line).append(" ");

				if (lineEnd) {
					line = sb.toString();
					sb.setLength(0);

					// Each completed statement is prepared, executed and closed right away.
					ps = conn.prepareStatement(line);
					ps.executeUpdate();
					ps.close();
				}
			}
			while (!isStop());

		}
		finally {
			if (ps != null) {
				//不会抛异常
				try { ps.close(); ps = null; } catch (Exception ex) {}
			}
			if (raf != null) {
				try { raf.close();
				} catch (Exception ex) {}
			}
		}
	}

  /**
   * <p>Description: 根据当前连接及彩信需要判断是否需要建表
   * </p>
   * @param conn Connection
   * @param tableNames String[]
   * @return boolean
   * @throws SQLException
   */
  public boolean needCreateTable(Connection conn, String[] tableNames) throws SQLException {
		// Null or empty input returns false, so no table is created.
		if (tableNames==null || tableNames.length<=0) {
			return false;
		}
		if (conn == null) {
			throw new SQLException("Connection is null!");
		}
		String[] tables = null;

		boolean[] exists = new boolean[tableNames.length];
		// Lists the tables for the configured user in upper case; the names are compared ignoring
		// case.
		if (conn != null && !conn.isClosed()) {
			String dbUser = Main.getCfg().get("database/user","");
			tables = JDatabase.enumTables(conn,null
								  ,dbUser == null ? null : dbUser.toUpperCase());
			for (int i = 0; tables != null && i < tables.length; i++) {
				for (int j = 0; j < tableNames.length; j++) {
					if (tableNames[j].equalsIgnoreCase(tables[i])) {
						exists[j] = true;
					}
				}
			}
			tables = null;
			// Returns true if any single name is missing, so a partly created set runs the whole
			// script again.
			for (int i = 0; i < exists.length; i++) {
				if (exists[i] == false) {
					return true;
				}
			}
			return false;
		}
		else {
			throw new SQLException("Database connection is unavailabled.");
		}
	}

  /**
   *
   * <p>Description: 根据当前日期形成以yymmdd格式的字符串
   * </p>
   * @param cal Calendar
   * @return String
   */
  private String getCurrentYYMMDD(Calendar cal) {
		if (cal == null) {
			cal = Calendar.getInstance();
		}
		//如果是按月计算彩信计量的，日子取1号
		if (MMSUtil.changeTableTime==1) {
			cal.set(Calendar.DATE, 1);
		}
		return tableFmt.format(cal.getTime());
  }

  /**
   *
   * <p>Description: 获取基于当前时间的随意字符串
   * </p>
   * @return String
   */
  private String getUniqueString() {
	//该字符串替换到脚本中的“{1}”标记处
	return randomFmt.format(new Date());
  }

  /**
   * Instance fields, so each thread object has its own formatters.
   */
  private DateFormat tableFmt = new SimpleDateFormat("yyMMdd");
  private DateFormat randomFmt = new SimpleDateFormat("yyMMddHHmmssSSS");

}
