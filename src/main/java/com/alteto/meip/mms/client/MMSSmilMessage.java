/*
 * A serializable message that holds MMSSmilContent parts instead of MMSContent. It handles sender,
 * timing, priority and recipients the way MMSMessage does, but has an int state and fewer fee and
 * tracking fields. Parts can be found by index, by content id, or by a number and type pair, and
 * size adds up their byte lengths. clone builds a new message with its own recipient and part
 * lists while sharing the Sender, Date and part objects.
 */
package com.alteto.meip.mms.client;

import com.alteto.meip.util.xml.XMLEnable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MMSSmilMessage implements Serializable, XMLEnable
{

	private Sender sender = null;
	private Date time = null;
	/**
	 * A plain int with no range check that starts at 0.
	 */
	private int state = 0;
	private Date orderSendTime = null;
	private String taskId = null;
	private String clientId = null;
	private int abandonTime = 0;
	/**
	 * Uses MMSMessage's priority constants, so both classes share the 1 to 3 scale and start at
	 * the middle value.
	 */
	private int priority = MMSMessage.MMS_PRIORITY_MIDDLE;
	private Date submitTime = null;


	/**
	 * Each recipient list stays null until its first add call or setter, so the getters can return
	 * null.
	 */
	private ArrayList toList = null;
	private ArrayList ccList = null;
	private ArrayList bccList = null;

	/**
	 * Created once and never reassigned, so getContentCollection never returns null; it returns
	 * this live list.
	 */
	private ArrayList content = new ArrayList();
	private String subject = null;
	private String id = null;

	public MMSSmilMessage()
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
	 * Builds a new Sender each time, replacing any earlier one; the three-argument form passes a
	 * null reply id.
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

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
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
	 * The orderSendTime to set.
	 */
	public void setOrderSendTime(Date orderSendTime)
	{
		this.orderSendTime = orderSendTime;
	}

	/**
	 * @param taskId
	 * The taskId to set.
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
	 * The clientId to set.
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
	 * The abandonTime to set.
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
	 * Keeps the caller's list itself rather than a copy, so later changes to it change this
	 * message.
	 */
	public void setToList(ArrayList to)
	{
		this.toList = to;
	}

	/**
	 * Creates the list on first use and appends duplicates and nulls as given.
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

	public String getSubject()
	{
		return this.subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public Collection getContentCollection()
	{
		return this.content;
	}

	public void addContent(MMSSmilContent item)
	{
		content.add(item);
	}

	public void addContent(int index, MMSSmilContent item)
	{
		content.add(index, item);
	}

	public MMSSmilContent getContent(int index)
	{
		return (MMSSmilContent) content.get(index);
	}

	/**
	 * Returns the first part, in insertion order, whose number and type both match. It has no
	 * early null return and scans every part when none match.
	 */
	public MMSSmilContent getContent(int number, int type)
	{

		Iterator iterator = this.content.iterator();
		while (iterator.hasNext())
		{
			MMSSmilContent content = (MMSSmilContent) iterator.next();
			if (content.getNumber() == number && content.getType() == type)
				return content;
		}
		return null;
	}

	/**
	 * A null or empty id returns null at once; otherwise the first part with an equal id is
	 * returned.
	 */
	public MMSSmilContent getContent(String contentId)
	{
		if (contentId == null || contentId.length() == 0)
			return null;
		Iterator iterator = content.iterator();
		while (iterator.hasNext())
		{
			MMSSmilContent item = (MMSSmilContent) iterator.next();
			if (contentId.equals(item.getContentId()))
				return item;
		}
		return null;
	}

	/**
	 * Removes every matching part, not only the first, through the iterator so the list can shrink
	 * during the walk.
	 */
	public void removeContent(String contentId)
	{
		if (contentId == null || contentId.length() == 0)
			return;
		Iterator iterator = content.iterator();
		while (iterator.hasNext())
		{
			MMSSmilContent item = (MMSSmilContent) iterator.next();
			if (contentId.equals(item.getContentId()))
				iterator.remove();
		}
	}

	/**
	 * Removes by position and throws IndexOutOfBoundsException for a bad index.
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
		if (contentCollection != null && contentCollection.size() > 0)
		{
			Iterator it = contentCollection.iterator();
			while (it.hasNext())
			{
				MMSSmilContent mcontent = (MMSSmilContent) it.next();
				if (mcontent.getContent() != null)
					contentSize += mcontent.getContent().length;
			}
		}
		return contentSize;
	}

	/**
	 * Copies fields through setters, so it never actually throws CloneNotSupportedException.
	 */
	public Object clone()
			throws CloneNotSupportedException
	{
		MMSSmilMessage msg = new MMSSmilMessage();
		msg.setId(this.getId());
		msg.setSender(this.getSender());
		msg.setAbandonTime(this.getAbandonTime());
		msg.setClientId(this.getClientId());
		msg.setOrderSendTime(this.getOrderSendTime());
		msg.setPriority(this.getPriority());
		msg.setState(this.getState());
		msg.setSubject(this.getSubject());
		msg.setSubmitTime(this.getSubmitTime());
		msg.setTaskId(this.getTaskId());
		msg.setTime(this.getTime());

		// Each recipient list is copied into a new ArrayList of the same strings, so the two
		// messages can change their recipients independently; a null list stays null.
		if (this.toList != null)
			msg.toList = (ArrayList) this.toList.clone();
		if (this.ccList != null)
			msg.ccList = (ArrayList) this.ccList.clone();
		if (this.bccList != null)
			msg.bccList = (ArrayList) this.bccList.clone();
		// Each part object is added to the copy's own list, so removing a part from one message
		// leaves the other intact, while edits to a shared part show in both.
		Iterator it = this.getContentCollection().iterator();
		while (it.hasNext())
			msg.addContent((MMSSmilContent) it.next());

		return msg;
	}

}
