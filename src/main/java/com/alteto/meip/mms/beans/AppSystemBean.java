/*
 * Holds one application-system record as a plain mutable bean: each private field has a matching
 * setter and getter that store and return the value with no checks or conversion. String fields
 * stay null and int fields stay 0 until they are set.
 */
package com.alteto.meip.mms.beans;

/**
 * 应用系统表Bean.
 * <li>每条彩信都会管理到一个应用系统之下,以此来跟踪对应应用系统内的彩信升级情况.
 */

public class AppSystemBean{
  /**应用系统编码(主键,非数字型,唯一)**/
  private String sys_uid=null;

  /**应用系统短示代码,产品代码(用于彩信生称displayid)**/
  private int sys_number;

  /**应用系统名称**/
  private String sys_name=null;

  /**该应用发送彩信用的编码(可为空)**/
  private String sys_ip=null;

  /**应用系统缺省所在地域编码**/
  private int area_id;

  /**应用系统地域短示代码**/
  private int area_number;

  //===========================================

  public void setSysUid(String value){
    sys_uid = value;
  }

	public String getSysUid(){
		return sys_uid;
	}

  /**
   * sys_number is a primitive int, so a bean that was never given a number reports 0 here rather
   * than null.
   */
  public void setSysNumber(int value){
    sys_number = value;
  }

	public int getSysNumber(){
		return sys_number;
	}

  public void setSysName(String value){
    sys_name = value;
  }

	public String getSysName(){
		return sys_name;
	}

  public void setSysIp(String value){
    sys_ip = value;
  }

	public String getSysIp(){
		return sys_ip;
	}

  public void setAreaId(int value){
    area_id = value;
  }

	public int getAreaId(){
		return area_id;
	}

  public void setAreaNumber(int value){
    area_number = value;
  }

	public int getAreaNumber(){
		return area_number;
	}

}
