/*
 * Carries the sender-side settings of an MMS message (ids, mobile, password, function id, pattern,
 * response flag, source, suffix, signature name, priority and application number) as plain fields
 * with getters and setters. The constructors fill only some fields, and the rest keep their
 * declared defaults. clone builds an independent copy field by field.
 */
package com.alteto.meip.mms.client;

import com.alteto.meip.util.xml.XMLEnable;

import java.io.Serializable;

/**
 * mms 发送者信息
 */
public class Sender implements Serializable, XMLEnable
{
	private String eid = null;
	
	private String uid = null;
	
	//移动电话号码
	private String mobile = null;
	
	private String password = null;
	
	private int funcid = 0;
	
	/**
	 * Defaults to 1 unless a caller changes it. The test clients in this package set it to 3.
	 */
	private int patterned = 1;
	
	private String appNumber = null;
	
	private boolean needResponse = false;
	
	private int sendFrom = 0;
	
	private String suffix = null;
	
	private String signName = null;
	
	/**
	 * Defaults to 1. None of the constructors take a priority.
	 */
	private int priority = 1;
	
	public Sender()
	{
		super();
	}
	
	/**
	 * Only the mobile is set, so eid and uid stay null and funcid stays 0.
	 */
	public Sender(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Delegates with a null suffix, so eid, uid and funcid are the only values set.
	 */
	public Sender(String eid, String uid, int funcid)
	{
		this(eid, uid, funcid, null);
	}
	
	public Sender(String eid, String uid, int funcid, String suffix)
	{
		super();
		this.eid = eid;
		this.uid = uid;
		this.funcid = funcid;
		this.suffix = suffix;
	}
	
	public String getEid()
	{
		return eid;
	}
	
	public String getSuffix()
	{
		return suffix;
	}
	
	public String getUid()
	{
		return uid;
	}
	
	public void setEid(String eid)
	{
		this.eid = eid;
	}
	
	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
	}
	
	public void setUid(String uid)
	{
		this.uid = uid;
	}
	
	public String getMobile()
	{
		return mobile;
	}
	
	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public void setPassword(String password)
	{
		this.password = password;
	}
	
	public int getFuncid()
	{
		return funcid;
	}
	
	public void setFuncid(int funcid)
	{
		this.funcid = funcid;
	}
	
	/**
	 * Builds the copy with the no-arg constructor and copies all twelve fields through setters
	 * instead of calling super.clone(), so this body never throws CloneNotSupportedException. A
	 * field added to the class must also be copied here, or clones silently fall back to its
	 * default.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		Sender sender = new Sender();
		sender.setEid(this.eid);
		sender.setUid(this.uid);
		sender.setMobile(this.mobile);
		sender.setPassword(this.password);
		sender.setFuncid(this.funcid);
		sender.setNeedResponse(this.needResponse);
		sender.setSendFrom(this.sendFrom);
		sender.setSuffix(this.suffix);
		sender.setPriority(this.priority);
		sender.setSignName(this.signName);
		sender.setAppNumber(this.appNumber);
		sender.setPatterned(this.patterned);
		return sender;
	}
	
	public boolean isNeedResponse()
	{
		return needResponse;
	}
	
	public void setNeedResponse(boolean needResponse)
	{
		this.needResponse = needResponse;
	}
	
	public int getSendFrom()
	{
		return sendFrom;
	}
	public void setSendFrom(int sendFrom)
	{
		this.sendFrom = sendFrom;
	}

	public String getSignName() {
		return signName;
	}

	public void setSignName(String signName) {
		this.signName = signName;
	}
	
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public String getAppNumber() {
		return appNumber;
	}
	
	public void setAppNumber(String appNumber) {
		this.appNumber = appNumber;
	}
	
	public int getPatterned() {
		return patterned;
	}

	public void setPatterned(int patterned) {
		this.patterned = patterned;
	}
	
}
