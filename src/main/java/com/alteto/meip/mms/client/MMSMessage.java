/*
 * A serializable multimedia message holding sender, timing, priority, fee and tracking fields,
 * three recipient lists and an ordered list of MMSContent parts. The recipient lists start as null
 * and are created on the first add call, while the part list exists from construction.
 * getAllReceiver merges the three recipient lists, and size adds up the byte lengths of the parts.
 * Parts can be found by index, by content id, or as the first SMIL part when a fixed marker id is
 * passed. clone builds a new message that shares the Sender, Date and MMSContent objects with the
 * original.
 */
package com.alteto.meip.mms.client;

import com.alteto.meip.util.xml.XMLEnable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MMSMessage implements Serializable, XMLEnable
{

	private Sender sender = null;
	private Date time = null;
	private int errorCount = 0;
	private int status = 0;
	private Date orderSendTime = null;
	private String taskId = null;
	private String clientId = null;
	private int abandonTime = 0;
	
	// 消息优先级
	private int priority = MMS_PRIORITY_MIDDLE;
	// 消息提交时间
	private Date submitTime  = null;
	// 消息SP接入代码
	private String fromCode = null;
	// 消息计费代码
	private int feeCode = 0; //0-免费 1-按条计费
	// 消息扩展号码
	private String feeN0 = null; 
	// 消息编号
	private String  msgId  =  null  ;
	// 关联编号
	private String  linkedID  =  null  ;
	/**
	 * 
	 * 等待时间
	 */
	private Date waitTime = null;
	
	/**
	 * 是否需要状态报告
	 */
	private int isWriteToDB = 0;
		
	/**
	 * These are the values for contentType, which defaults to MMS_TYPE_MIXED.
	 */
	public static final int MMS_TYPE_MIXED = 1 ;
	public static final int MMS_TYPE_RELATED = 2 ;

	/**
	 * Priority runs from 1 for low to 3 for high; new messages start at MMS_PRIORITY_MIDDLE.
	 */
	public static final int MMS_PRIORITY_LOW = 1;

	public static final int MMS_PRIORITY_MIDDLE = 2;

	public static final int MMS_PRIORITY_HIGH = 3;
	
	/**
	 * Raw lists of recipient strings. Each stays null until an add call or a setter fills it, so
	 * the matching getter can return null.
	 */
	private ArrayList toList = null;
	private ArrayList ccList = null;
	private ArrayList bccList = null;

	/**
	 * The part list is created here and never reassigned, and clearContent only empties it, so
	 * getContentCollection never returns null.
	 */
	private ArrayList content = new ArrayList();
	private String subject = null;
	private int contentType = MMS_TYPE_MIXED ;
	private String presentationId = null;
	private String id = null;

	public MMSMessage()
	{
	}

	/**
	 * Returns the sender of the message.
	 */
	public Sender getSender()
	{
		return this.sender;
	}

	/**
	 * Sets the sender of the message.
	 */
	public void setSender(Sender sender)
	{
		this.sender = sender;
	}

	/**
	 * Each call builds a new Sender and replaces any earlier one.
	 */
	public void setSender(String eid, String uid, int funcid, String replyid)
	{
		this.sender = new Sender(eid, uid, funcid, replyid);
	}

	public void setSender(String eid, String uid, int funcid)
	{
		setSender(eid, uid, funcid, null);
	}

	/**
	 * Returns the time of the message.
	 */
	public Date getTime()
	{
		return this.time;
	}

	/**
	 * Sets the time of the message.
	 */
	public void setTime(Date time)
	{
		this.time = time;
	}

	public int getErrorCount()
	{
		return errorCount;
	}

	public void setErrorCount(int errorCount)
	{
		this.errorCount = errorCount;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * @return Returns the orderSendTime.
	 */
	public Date getOrderSendTime()
	{
		return orderSendTime;
	}

	/**
	 * @return Returns the taskId.
	 */
	public String getTaskId()
	{
		return taskId;
	}

	/**
	 * @param orderSendTime
	 *            The orderSendTime to set.
	 */
	public void setOrderSendTime(Date orderSendTime)
	{
		this.orderSendTime = orderSendTime;
	}

	/**
	 * @param taskId
	 *            The taskId to set.
	 */
	public void setTaskId(String taskId)
	{
		this.taskId = taskId;
	}

	/**
	 * @return Returns the clientId.
	 */
	public String getClientId()
	{
		return clientId;
	}

	/**
	 * @param clientId
	 *            The clientId to set.
	 */
	public void setClientId(String clientId)
	{
		this.clientId = clientId;
	}

	/**
	 * @return Returns the abandonTime.
	 */
	public int getAbandonTime()
	{
		return abandonTime;
	}

	/**
	 * @param abandonTime
	 *            The abandonTime to set.
	 */
	public void setAbandonTime(int abandonTime)
	{
		this.abandonTime = abandonTime;
	}

	public List getToList()
	{
		return this.toList;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to it change this
	 * message's recipients, and addToReceiver appends to the same list.
	 */
	public void setToList(ArrayList to)
	{
		this.toList = to;
	}

	/**
	 * Creates the list on first use; duplicates and nulls are appended as given.
	 */
	public void addToReceiver(String toReceiver)
	{
		if (this.toList == null)
			this.toList = new ArrayList();
		this.toList.add(toReceiver);
	}

	public List getCcList()
	{
		return this.ccList;
	}

	public void setCcList(ArrayList cc)
	{
		this.ccList = cc;
	}

	public void addCcReceiver(String ccReceiver)
	{
		if (this.ccList == null)
			this.ccList = new ArrayList();
		this.ccList.add(ccReceiver);
	}

	public List getBccList()
	{
		return this.bccList;
	}

	public void setBccList(ArrayList bcc)
	{
		this.bccList = bcc;
	}

	public void addBccReceiver(String bccReceiver)
	{
		if (this.bccList == null)
			this.bccList = new ArrayList();
		this.bccList.add(bccReceiver);
	}

	/**
	 * Joins to, cc and bcc in that order and keeps duplicates: to [A], cc null and bcc [A] give
	 * [A, A]. It returns null, not an empty list, when all three are null or empty.
	 */
	public List getAllReceiver()
	{
		ArrayList mobiles = new ArrayList();
		if (this.toList != null)
			mobiles.addAll(this.toList);
		if (this.ccList != null)
			mobiles.addAll(this.ccList);
		if (this.bccList != null)
			mobiles.addAll(this.bccList);

		if (mobiles != null && mobiles.size() > 0)
			return mobiles;
		else
			return null;
	}

	public String getSubject()
	{
		return this.subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public int getContentType()
	{
		return this.contentType;
	}

	public void setContentType(int contentType)
	{
		this.contentType = contentType;
	}

	public String getPresentationId()
	{
		return this.presentationId;
	}

	public void setPresentationId(String presentationId)
	{
		this.presentationId = presentationId;
	}

	/**
	 * Returns the live list, so a caller that adds or removes through it changes this message.
	 */
	public Collection getContentCollection()
	{
		return this.content;

	}

	public void addContent(MMSContent item)
	{
		content.add(item);
	}

	/**
	 * Inserts the part and shifts the later ones; an index outside 0 to size throws
	 * IndexOutOfBoundsException.
	 */
	public void addContent(int index, MMSContent item)
	{
		content.add(index, item);
	}

	public MMSContent getContent(int index)
	{
		return (MMSContent) content.get(index);
	}

	/**
	 * Returns the first part whose id equals contentId. A null or empty id returns null at once,
	 * and parts whose own id is null never match.
	 */
	public MMSContent getContent(String contentId)
	{
		if (contentId == null || contentId.length() == 0)
			return null;
		Iterator iterator = this.content.iterator();
		while (iterator.hasNext())
		{
			MMSContent item = (MMSContent) iterator.next();
			if (contentId.equals(item.getContentId()))
				return item;
		}
		return null;
	}

	/**
	 * Only when ctype is MMS_CONTENT_TYPE_SMIL and contentID equals the fixed literal does it
	 * search, returning the first part of SMIL type; any other pair of arguments returns null
	 * straight away. The part's own content id is not compared.
	 */
	public MMSContent getContent(int ctype, String contentID)
	{
		if (ctype != MMSContent.MMS_CONTENT_TYPE_SMIL || !"#@creawor@#~~".equals(contentID))
			return null;
		Iterator iterator = this.content.iterator();
		while (iterator.hasNext())
		{
			MMSContent item = (MMSContent) iterator.next();
			if (ctype == item.getType())
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * Removes every part with this id, not just the first. It removes through the iterator so the
	 * list can shrink while it is being walked.
	 */
	public void removeContent(String contentId)
	{
		if (contentId == null || contentId.length() == 0)
			return;
		Iterator iterator = content.iterator();
		while (iterator.hasNext())
		{
			MMSContent item = (MMSContent) iterator.next();
			if (contentId.equals(item.getContentId()))
				iterator.remove();
		}
	}

	/**
	 * Removes by position, unlike the String overload, and throws on an index outside the list.
	 */
	public void removeContent(int index)
	{
		content.remove(index);
	}

	public void clearContent()
	{
		content.clear();
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * @return Returns the submitTime.
	 */
	public Date getSubmitTime()
	{
		return submitTime;
	}

	/**
	 * @param submitTime The submitTime to set.
	 */
	public void setSubmitTime(Date submitTime)
	{
		this.submitTime = submitTime;
	}

	/**
	 * @return Returns the priority.
	 */
	public int getPriority()
	{
		return priority;
	}

	/**
	 * @param priority The priority to set.
	 */
	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	/**
	 * 获得消息的大小
	 */
	public long size()
	{
		int contentSize = 0;
		Collection contentCollection = getContentCollection();
		if(contentCollection != null && contentCollection.size() > 0)
		{
			Iterator it = contentCollection.iterator();
			while(it.hasNext())
			{
				MMSContent mcontent = (MMSContent)it.next();
				if(mcontent.getContent() != null)
					contentSize += mcontent.getContent().length;
			}
		}
		return contentSize;
	}

	public String getFromCode()
	{
		return fromCode;
	}

	public void setFromCode(String fromCode)
	{
		this.fromCode = fromCode;
	}

	public int getFeeCode()
	{
		return feeCode;
	}

	public void setFeeCode(int feeCode)
	{
		this.feeCode = feeCode;
	}

	public String getFeeN0()
	{
		return feeN0;
	}

	public void setFeeN0(String feeN0)
	{
		this.feeN0 = feeN0;
	}

	/**
	 * Builds the copy through setters instead of Object.clone, so it never actually throws the
	 * declared CloneNotSupportedException.
	 */
	public Object clone()
			throws CloneNotSupportedException
	{
		MMSMessage msg = new MMSMessage();
		msg.setId(this.getId());
		msg.setSender(this.getSender());
		msg.setAbandonTime(this.getAbandonTime());
		msg.setClientId(this.getClientId());
		msg.setContentType(this.getContentType());
		msg.setErrorCount(this.getErrorCount());
		msg.setFeeCode(this.getFeeCode());
		msg.setFeeN0(this.getFeeN0());
		msg.setFromCode(this.getFromCode());
		msg.setOrderSendTime(this.getOrderSendTime());
		msg.setPresentationId(this.getPresentationId());
		msg.setPriority(this.getPriority());
		msg.setStatus(this.getStatus());
		msg.setSubject(this.getSubject());
		msg.setSubmitTime(this.getSubmitTime());
		msg.setTaskId(this.getTaskId());
		msg.setTime(this.getTime());
		msg.setMsgId(this.getMsgId());
		msg.setLinkedID(this.getLinkedID());
		msg.setWaitTime(this.getWaitTime());
		msg.setIsWriteToDB(this.getIsWriteToDB());

		// Each copied recipient list is a new ArrayList holding the same strings, so adding a
		// recipient to one message leaves the other unchanged; a null list stays null.
		if (this.toList != null)
			msg.toList = (ArrayList) this.toList.clone();
		if (this.ccList != null)
			msg.ccList = (ArrayList) this.ccList.clone();
		if (this.bccList != null)
			msg.bccList = (ArrayList) this.bccList.clone();
		// The copy gets its own part list that refers to the same MMSContent objects, so removing
		// a part from one message leaves the other intact, but editing a part's bytes shows in
		// both.
		Iterator it = this.getContentCollection().iterator();
		while (it.hasNext())
			msg.addContent((MMSContent) it.next());

		return msg;
	}

	public String getMsgId()
	{
		return msgId;
	}

	public void setMsgId(String msgId)
	{
		this.msgId = msgId;
	}

	/**
	 * 得到等待的时间
	 */
	public Date getWaitTime()
	{
		return waitTime;
	}

	/**
	 * 设置等待的时间
	 */
	public void setWaitTime(Date theTime)
	{
		waitTime = theTime;
	}

	/**
	 * @return Returns the linkedID.
	 */
	public String getLinkedID()
	{
		return linkedID;
	}

	/**
	 * @param lid The linkedID to set.
	 */
	public void setLinkedID(String lid)
	{
		this.linkedID = lid;
	}

	/**
	 * @return Returns the isWriteToDB.
	 */
	public int getIsWriteToDB()
	{
		return isWriteToDB;
	}

	/**
	 * @param isWriteToDB The isWriteToDB to set.
	 */
	public void setIsWriteToDB(int isWriteToDB)
	{
		this.isWriteToDB = isWriteToDB;
	}

}
