/*
 * Assigns integer ids to message features and to their add, edit and delete operations. It also
 * defines four one-letter repeat codes and a check that tells whether a string is one of them.
 */
package com.alteto.meip.mms.client;

public class FuncDefine
{
	public static final int SMG = 1; // 短信群发
	public static final int BMG = 2; // 集团短信
	public static final int AD = 3; // 点播查询
	public static final int UPI = 4; // UPI
	public static final int SSS = 5; // 同城广告
	public static final int CAL = 6; // 数字秘书
	public static final int CI = 7; // 汇聚短信
	public static final int IO = 8; // 出入校
	public static final int MAIL = 9; // 校内邮件
	public static final int SENTBY2 = 10; // 二级单位
	public static final int SENTBY2MODULE = 11; // 集团消息
	public static final int UNIONSENT = 20; // 联合群发
	public static final int RMESSAGE = 30; // 运维消息
	public static final int JHACT = 40;
	public static final int MEIP2GW = 42; // MEIP1.1与网关交互数据
	
	/**
	 * Ids 1 to 42, the 101 to 122 operation ids, 800, 1000, 1002 and 2000 fall in separate ranges,
	 * so a new id must not reuse any of them.
	 */
	public static final int SMCFEE = 1000;
	
	public static final int SMC_UN_LASTMON = 1002; // 超月消息
	
	public static final int SMF = 2000; //联合校外短信
	
	public static final int MEIP800 = 800;
	
	/**
	 * Operation ids come in groups of three (101 to 103, 110 to 112, 120 to 122), each in add,
	 * edit, delete order.
	 */
	public static final int CAL_ADD = 101; // 数字秘书事务接口:添加事务
	public static final int CAL_EDIT = 102; // 数字秘书事务接口:修改事务
	public static final int CAL_DEL = 103; // 数字秘书事务接口:删除事务
	public static final int SMG_ADD = 110; // 短信群发接口:群发信息
	public static final int SMG_EDIT = 111; // 短信群发接口:修改已发送信息
	public static final int SMG_DEL = 112; // 短信群发接口:删除已发送信息
	public static final int BMG_ADD = 120; // 集团短信接口:增加预订信息
	public static final int BMG_EDIT = 121; // 集团短信接口:修改预订信息
	public static final int BMG_DEL = 122; // 集团短信接口:删除预订信息

	public static final String REPEATE_DATE = "D";
	public static final String REPEATE_WEEK = "W";
	public static final String REPEATE_MONTH = "M";
	public static final String REPEATE_YEAR = "Y";
	
	/**
	 * Matching is exact and case-sensitive: "W" passes, while "w" and " W" fail. A null argument
	 * throws NullPointerException because equals is called on it.
	 */
	public static boolean isInRepeateMode(String forCheck) {
		return forCheck.equals(REPEATE_DATE) || forCheck.equals(REPEATE_WEEK)
				|| forCheck.equals(REPEATE_MONTH) || forCheck.equals(REPEATE_YEAR);
	}	
	
}
