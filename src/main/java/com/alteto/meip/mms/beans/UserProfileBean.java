/*
 * Carries one enterprise user's profile as a mutable bean whose setters and getters pass values
 * straight through with no validation; string fields start as null and the int flags start as 0.
 */
package com.alteto.meip.mms.beans;

/**
 * 企业用户信息Bean.
 */

public class UserProfileBean{
	/**企业员工所属企业编号**/
	private String eid=null;
	
	 /**企业员工编号(主键)**/
	private String userid=null;

	/**企业员工姓名**/
  private String uname=null;

	/**企业员工颁发号码**/
	private String user_number=null;

	/**企业员工手机号码**/
	private String mobile=null;

	/**暂停标志**/
	private int suspend;

	/**删除标志**/
	private int delete_flag;

	/**EMAIL地址**/
	private String email=null;
	
	/**是否接收响应手机号码,1:接收,0:不接收**/
	private int isrspmobile;

	//===========================================

	public void setEID(String value){
		eid=value;
	}

	public String getEID(){
		return eid;
	}

	public void setUserID(String value){
		userid=value;
	}

	public String getUserID(){
		return userid;
	}

	public void setUName(String value){
		uname=value;
	}

	public String getUName(){
		return uname;
	}

	public void setUserNumber(String value){
		user_number=value;
	}

	/**
	 * The getter is named differently from setUserNumber, but both use the same user_number field.
	 */
	public String getUNumber(){
	  return user_number;
	}

	public void setMobile(String value){
		mobile=value;
	}

	public String getMobile(){
		return mobile;
	}

	/**
	 * suspend and delete_flag are stored exactly as given; no range of flag values is enforced
	 * here.
	 */
	public void setSuspend(int value){
		suspend=value;
	}

	public int getSuspend(){
		return suspend;
	}
	
	public void setDeleteFlag(int value){
		delete_flag=value;
	}

	public int getDeleteFlag(){
		return delete_flag;
	}

	public void setEmail(String value){
		email=value;
	}

	public String getEmail(){
		return email;
	}
	
	/**
	 * The field comment gives 1 for receiving and 0 for not receiving, but any int is accepted
	 * unchanged, so callers must keep to those two values.
	 */
	public void setIsRspMobile(int value){
		isrspmobile=value;
	}

	public int getIsRspMobile(){
		return isrspmobile;
	}
	
}
