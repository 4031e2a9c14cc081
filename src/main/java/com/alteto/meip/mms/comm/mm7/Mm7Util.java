/*
 * Converts messages between the application's MMSMessage model and the MM7 request types, in both
 * directions. Outbound, changeToMM7SubmitReq wraps each content part in one multipart parent and
 * maps priorities and content types. Inbound, changeToMMS uses getSender to decode the enterprise
 * code, pattern, app number and suffix from the first recipient that starts with the VAS id, then
 * copies recipients, subject, parts and priority. Two synchronized static counters produce
 * transaction IDs and temporary message IDs, and two small tables map MM7 report and read states
 * to internal status codes.
 */
package com.alteto.meip.mms.comm.mm7;

import com.cmcc.mm7.vasp.common.MMConstants;
import com.cmcc.mm7.vasp.common.MMContent;
import com.cmcc.mm7.vasp.common.MMContentType;
import com.cmcc.mm7.vasp.message.MM7DeliverReq;
import com.cmcc.mm7.vasp.message.MM7SubmitReq;
import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.client.Define;
import com.alteto.meip.mms.client.MMSContent;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.client.Sender;
import com.alteto.meip.mms.comm.CommManager;
import com.alteto.meip.mms.thread.ResourceThread;
import com.alteto.meip.util.log.TraceFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Mm7Util {

	/**
	 * Prefix put in front of every trace message this class writes.
	 */
	private static final String PN = "[Mm7Util] ";
	// change the MMSMessage to MM7SubmitReq, used for MM7 interface
	public static MM7SubmitReq changeToMM7SubmitReq(MMSMessage msg) {
		if (msg == null)
			return null;

		MM7SubmitReq submit = new MM7SubmitReq();
		submit.setSubject(msg.getSubject());
		// Priority mapping is MIDDLE to 1 and HIGH to 2, and anything else to 0, which matches the
		// reverse mapping in changeToMMS.
		switch (msg.getPriority()) {
		case MMSMessage.MMS_PRIORITY_MIDDLE:
			submit.setPriority((byte) 1);
			break;
		case MMSMessage.MMS_PRIORITY_HIGH:
			submit.setPriority((byte) 2);
			break;
		default:
			submit.setPriority((byte) 0);
			break;
		}
		// A delivery report is requested on every outbound submit, whatever the message asks for.
		submit.setDeliveryReport(true);
		submit.setSenderAddress(msg.getFromCode());

		List toList = msg.getToList();
		// Recipient lists that are null or empty are left unset on the request.
		if (null != toList && toList.size() > 0) {
			submit.setTo(toList);
		}
		List ccList = msg.getCcList();
		if (null != ccList && ccList.size() > 0) {
			submit.setCc(ccList);
		}
		List bccList = msg.getBccList();
		if (null != bccList && bccList.size() > 0) {
			submit.setBcc(bccList);
		}

		if (msg.getContentCollection() != null) {
			MMContent parentContent = new MMContent();
			parentContent.setContentID("mm7Main");
			// Every message type other than RELATED is sent as multipart/mixed.
			if (msg.getContentType() != MMSMessage.MMS_TYPE_RELATED) {
				parentContent
						.setContentType(MMConstants.ContentType.MULTIPART_MIXED);
			} else {
				parentContent
						.setContentType(MMConstants.ContentType.MULTIPART_RELATED);
			}
			Iterator iterator = msg.getContentCollection().iterator();
			while (iterator.hasNext()) {
				MMContent mmContent = null;
				MMSContent content = (MMSContent) iterator.next();
				byte[] contentBytes = content.getContent();
				// A part is skipped when it has no bytes or when createFromBytes gives back null.
				if (contentBytes != null) {
					mmContent = MMContent.createFromBytes(contentBytes);
				}
				if (mmContent == null) {
					continue;
				}
				mmContent.setContentID(content.getContentId());
				switch (content.getType()) {
				case MMSContent.MMS_CONTENT_TYPE_SMIL:
					mmContent.setContentType(MMConstants.ContentType.SMIL);
					// Only the SMIL part whose ID equals the message's presentation ID becomes the
					// parent's presentation part; other SMIL parts are still added as ordinary
					// sub-parts.
					if (msg.getPresentationId() != null
							&& msg.getPresentationId().equals(
									content.getContentId())) {
						parentContent.setPresentionContent(mmContent);
					}
					break;
				case MMSContent.MMS_CONTENT_TYPE_IMAGE_GIF:
					mmContent.setContentType(MMConstants.ContentType.GIF);
					break;
				case MMSContent.MMS_CONTENT_TYPE_IMAGE_JPEG:
					mmContent.setContentType(MMConstants.ContentType.JPEG);
					break;
				case MMSContent.MMS_CONTENT_TYPE_IMAGE_WBMP:
					mmContent.setContentType(MMConstants.ContentType.WBMP);
					break;
				case MMSContent.MMS_CONTENT_TYPE_IMAGE_PNG:
					mmContent.setContentType(MMConstants.ContentType.PNG);
					break;
				case MMSContent.MMS_CONTENT_TYPE_AUDIO_MIDI:
					mmContent.setContentType(MMConstants.ContentType.MIDI);
					break;
				case MMSContent.MMS_CONTENT_TYPE_AUDIO_WAV:
					mmContent.setContentType(MMConstants.ContentType.WAV);
					break;
				case MMSContent.MMS_CONTENT_TYPE_AUDIO_AMR:
					mmContent.setContentType(MMConstants.ContentType.AMR);
					break;
				case MMSContent.MMS_CONTENT_TYPE_TEXT:
					mmContent.setContentType(MMConstants.ContentType.TEXT);
					// Text parts are always labelled UTF-8.
					mmContent.setCharset("UTF-8");
					break;
				case MMSContent.MMS_CONTENT_TYPE_VIDEO_3GPP:
					mmContent
							.setContentType(MMConstants.ContentType.VIDEO_3GPP);
					break;
				case MMSContent.MMS_CONTENT_TYPE_VIDEO_MP4:
					mmContent
							.setContentType(MMConstants.ContentType.VIDEO_MP4);
					break;
				case MMSContent.MMS_CONTENT_TYPE_VIDEO_MPEG:
					mmContent
							.setContentType(MMConstants.ContentType.VIDEO_MPEG);
					break;
				case MMSContent.MMS_CONTENT_TYPE_AUDIO_MMF:
					mmContent.setContentType(MMConstants.ContentType.MMF);
					break;
				default:
					// An unmatched type leaves the part's content type unset, but the part is
					// still added below.
					break;
				}
				parentContent.addSubContent(mmContent);
			}
			submit.setContent(parentContent);
			// The transaction and linked IDs are set only when the message has a content
			// collection.
			submit.setTransactionID(msg.getMsgId());
			if (msg.getLinkedID() != null) {
				submit.setLinkedID(msg.getLinkedID());
			}
			submit.setSenderAddress(msg.getFromCode());
		}
		return submit;
	}

	// change the MM7DeliverReq to MMSMessage, used for MM7 interface
	public static MMSMessage changeToMMS(MM7DeliverReq deliverReq) {
		if (deliverReq == null)
			return null;

		MMSMessage msg = new MMSMessage();
		
		// BEGIN sender
		msg.setSender(getSender(deliverReq));
		
		// END sender
		
		msg.setId(getTempID());
		if (deliverReq.isToExist()) {
			// Recipient lists are copied into new ArrayLists instead of being shared with the
			// request.
			msg.setToList(new ArrayList<String>(deliverReq.getTo()));
		}
		if (deliverReq.isCcExist()) {
			msg.setCcList(new ArrayList<String>(deliverReq.getCc()));
		}
		if (deliverReq.isBccExist()) {
			msg.setBccList(new ArrayList<String>(deliverReq.getBcc()));
		}
		if (deliverReq.getSubject() != null) {
			msg.setSubject(deliverReq.getSubject());
		} else {
			// A missing subject is logged and replaced with the literal "no subject".
			TraceFactory.getTrace().trace(PN+"[changeToMMS()]上行彩信标题为空！！！",
					1);
			msg.setSubject("no subject");
		}
		msg.setSubmitTime(deliverReq.getTimeStamp());

		if (deliverReq.isContentExist()) {
			MMContent parentContent = deliverReq.getContent();
			if (parentContent.isMultipart()) {
				MMContentType mmParentContentType = parentContent
						.getContentType();
				if (mmParentContentType
						.equals(MMConstants.ContentType.MULTIPART_MIXED)) {
					// Any multipart type other than multipart/mixed is treated as RELATED, and its
					// presentation part supplies the presentation ID when there is one.
					msg.setContentType(MMSMessage.MMS_TYPE_MIXED);
				} else {
					msg.setContentType(MMSMessage.MMS_TYPE_RELATED);
					if (parentContent.getPresentionContent() != null) {
						msg.setPresentationId(parentContent
								.getPresentionContent().getContentID());
					} else {
						TraceFactory
								.getTrace()
								.trace(
										PN+"[changeToMMS()]判断上行彩信为MMSMessage.MMS_TYPE_RELATED帧类型,但是取帧内容附件为空，此类型上行彩信将有可能暂时无法解析处理！",
										1);
					}
				}

				List<MMContent> contentList = parentContent.getSubContents();
				for (int i = 0; i < contentList.size(); i++) {
					MMSContent content = changeToMMSContent(contentList
							.get(i));
					if (content != null) {
						msg.addContent(content);
					}
				}
			} else {
				// A single non-multipart body becomes a MIXED message with one part.
				msg.setContentType(MMSMessage.MMS_TYPE_MIXED);

				MMSContent content = changeToMMSContent(parentContent);
				if (content != null) {
					msg.addContent(content);
				}
			}
		}

		switch (deliverReq.getPriority()) {
		case 1:
			msg.setPriority(MMSMessage.MMS_PRIORITY_MIDDLE);
			break;
		case 2:
			msg.setPriority(MMSMessage.MMS_PRIORITY_HIGH);
			break;
		default:
			msg.setPriority(MMSMessage.MMS_PRIORITY_LOW);
			break;
		}

		// Strips the country prefix, e.g. "+8613900000000" (14 chars) gives "13900000000" and
		// "8613900000000" (13 chars) gives the same; other lengths or prefixes are kept unchanged.
		if (deliverReq.getSender() != null
				&& deliverReq.getSender().length() == 14
				&& deliverReq.getSender().startsWith("+86")) {
			msg.setFromCode(deliverReq.getSender().substring(3));
		} else if (deliverReq.getSender() != null
				&& deliverReq.getSender().length() == 13
				&& deliverReq.getSender().startsWith("86")) {
			msg.setFromCode(deliverReq.getSender().substring(2));
		} else {
			msg.setFromCode(deliverReq.getSender());
		}

		return msg;
	}

	private static MMSContent changeToMMSContent(MMContent mmContent) {
		if (mmContent == null)
			return null;

		MMSContent content = new MMSContent();
		content.setContent(mmContent.getContent());
		String contentID = mmContent.getContentID();
		// Null or empty content IDs are logged and replaced with "no contentID" so every part has
		// an ID.
		if (contentID == null || contentID.equals("") || contentID.length() <= 0) {
			TraceFactory.getTrace().trace(PN+"[changeToMMSContent()]上行彩信中附件的ContentID为空.", 1);
			contentID = "no contentID";
		}
		content.setContentId(contentID);
		MMContentType mmContentType = mmContent.getContentType();
		// Each known MM7 type maps to its MMSContent constant; anything unrecognised becomes
		// MMS_CONTENT_TYPE_OTHERS.
		if (mmContentType.equals(MMConstants.ContentType.JPEG)) {
			content.setType(MMSContent.MMS_CONTENT_TYPE_IMAGE_JPEG);
		} else if (mmContentType.equals(MMConstants.ContentType.GIF)) {
			content.setType(MMSContent.MMS_CONTENT_TYPE_IMAGE_GIF);
		} else if (mmContentType.equals(MMConstants.ContentType.PNG)) {
			content.setType(MMSContent.MMS_CONTENT_TYPE_IMAGE_PNG);
		} else if (mmContentType.equals(MMConstants.ContentType.WBMP)) {
			content.setType(MMSContent.MMS_CONTENT_TYPE_IMAGE_WBMP);
		} else if (mmContentType.equals(MMConstants.ContentType.MIDI)) {
			content.setType(MMSContent.MMS_CONTENT_TYPE_AUDIO_MIDI);
		} else if (mmContentType.equals(MMConstants.ContentType.MMF)) {
			content.setType(MMSContent.MMS_CONTENT_TYPE_AUDIO_MMF);
		} else if (mmContentType.equals(MMConstants.ContentType.WAV)) {
			content.setType(MMSContent.MMS_CONTENT_TYPE_AUDIO_WAV);
		} else if (mmContentType.equals(MMConstants.ContentType.AMR)) {
			content.setType(MMSContent.MMS_CONTENT_TYPE_AUDIO_AMR);
		} else if (mmContentType.equals(MMConstants.ContentType.VIDEO_3GPP)) {
			content.setType(MMSContent.MMS_CONTENT_TYPE_VIDEO_3GPP);
		} else if (mmContentType.equals(MMConstants.ContentType.VIDEO_MP4)) {
			content.setType(MMSContent.MMS_CONTENT_TYPE_VIDEO_MP4);
		} else if (mmContentType.equals(MMConstants.ContentType.VIDEO_MPEG)) {
			content.setType(MMSContent.MMS_CONTENT_TYPE_VIDEO_MPEG);
		} else if (mmContentType.equals(MMConstants.ContentType.TEXT)) {
			content.setType(MMSContent.MMS_CONTENT_TYPE_TEXT);
		} else if (mmContentType.equals(MMConstants.ContentType.SMIL)) {
			content.setType(MMSContent.MMS_CONTENT_TYPE_SMIL);
		} else {
			// unknown content type
			content.setType(MMSContent.MMS_CONTENT_TYPE_OTHERS);
		}

		return content;
	}

	/**
	 * Copies the list into an array in iteration order; returns null for a null or empty list.
	 */
	private String[] getRecievers(List recieverList) {
		if (recieverList != null && recieverList.size() > 0) {
			String[] toRecievers = new String[recieverList.size()];
			Iterator iterator = recieverList.iterator();
			for (int index = 0; iterator.hasNext(); index++) {
				toRecievers[index] = (String) iterator.next();
			}

			return toRecievers;
		}

		return null;
	}

	/*
	 * get transaction id
	 */
	private static int transactionID = 1000000;

	/**
	 * Shared counter, synchronized so concurrent callers get distinct values; it runs 1000001 to
	 * 9999999, then wraps back to 1000001, so the result always has seven digits.
	 */
	public static synchronized String getTransactionID() {
		++transactionID;
		if (transactionID > 9999999) {
			transactionID = 1000001;
		}
		return Integer.toString(transactionID);
	}

	/*
	 * get the temp message id by System.currentTimeMillis
	 */
	private static int serial = 100;

	/**
	 * Builds the ID as the current epoch milliseconds followed by a three-digit serial; the serial
	 * goes 101…999, then 100, 101… again, so two calls in the same millisecond differ unless 900
	 * calls fall in that millisecond.
	 */
	public static synchronized String getTempID() {
		StringBuffer sb = new StringBuffer(16);
		sb.append(System.currentTimeMillis());
		serial++;
		if (serial > 999) {
			serial = 100;
		}
		sb.append(serial);

		return sb.toString();
	}

	/**
	 * Maps the MM7 delivery state: 0 gives -11, 1 gives Define.STATUS_DELIVERED, 2 and 3 give -10,
	 * and every other value gives -125.
	 */
	public static int changeReportState(int theState) {
		int result = -125;

		if (theState == 0) {
			result = -11;
		}
		else if (theState == 1) {
			result = Define.STATUS_DELIVERED;
		}
		else if (theState == 2) {
			result = -10;
		}
		else if (theState == 3) {
			result = -10;
		}
		else if (theState == 4) {
			result = -125;
		}
		else if (theState == 5) {
			result = -125;
		}
		else {
			result = -125;
		}

		return result;
	}

	/**
	 * States 0, 1 and 2 all map to 10; any other state maps to -125.
	 */
	public static int changeReadState(int theState) {
		int result = -125;

		if (theState == 0) {
			result = 10;
		} else if (theState == 1) {
			result = 10;
		} else if (theState == 2) {
			result = 10;
		} else {
			result = -125;
		}

		return result;

	}
	
	/**
	 * Takes the first recipient (to, then cc, then bcc) that starts with the VAS id and splits the
	 * rest of it as ecode, optional pattern, app number and suffix, e.g.
	 * VAS_ID+"00123"+"7"+"45"+"99" with the ABC pattern enabled gives ecode "00123", pattern "7",
	 * app number "45" and suffix "99".
	 */
	public static Sender getSender(MM7DeliverReq deliverReq){
		Sender sender=new Sender();
		sender.setUid("uid");
		//mobile
		sender.setMobile(deliverReq.getSender());
		//取出数字配置项，根据该项配置经过解析可以获取AppNumber，Ecode等。
		List recipients = new ArrayList();
		String receiver = null;
		String appNumber=null;
		String ecode=null;
		String eid=null;
		String pattern=null;
		String tempString=null;
		String suffix=null;
		// The ecode length comes from configuration and defaults to 5; pattern and app number
		// lengths are fixed at 1 and 2.
		int ecodeLength=Main.getCfg().getInt("business/ecode_number_length", 5);
		int patternLength=1;
		int appNumberLength=2;
		int vasIdLength=0;
		Iterator ite=null;
		int funcid=0;
		if (deliverReq.isToExist()) {
			recipients.addAll(deliverReq.getTo());
		}
		if (deliverReq.isCcExist()) {
			recipients.addAll(deliverReq.getCc());
		}
		if (deliverReq.isBccExist()) {
			recipients.addAll(deliverReq.getBcc());
		}
		ite=recipients.iterator();
		while(ite.hasNext()){
			receiver=(String)ite.next();
			if(receiver.startsWith(CommManager.mm7Manager.VAS_ID)){
				vasIdLength=CommManager.mm7Manager.VAS_ID.length();
				// Addresses too short to hold an ecode are skipped and the next recipient is
				// tried; every later shortfall stops the search with whatever fields were already
				// set.
				if(receiver.length()<=vasIdLength){
					continue;
				}
				tempString=receiver.substring(vasIdLength);
				if(tempString.length()<ecodeLength){
					continue;
				}
				ecode=tempString.substring(0,ecodeLength);
				if(tempString.length()>ecodeLength){
					tempString=tempString.substring(ecodeLength);
				}else{
					//no app number after the ecode
					break;
				}
				
				//判断是否是ABCD模式的
				//如果是，则进行判断Pattern项
				if(Main.getCfg().getBoolean("business/isABCPattern", false) ){
					if(tempString.length()<patternLength){
						break;
					}
					pattern=tempString.substring(0,patternLength);
					if(tempString.length()>patternLength){
						tempString=tempString.substring(patternLength);
					}else{
						break;
					}
				}
				if(tempString.length()<appNumberLength){
					break;
				}
				appNumber=tempString.substring(0,appNumberLength);
				if(tempString.length()>appNumberLength){
					//get suffix
					suffix=tempString.substring(appNumberLength);
				}else{
					//suffix stays null
				}
				// Only the first recipient that yields an ecode is used.
				break;
			}
		}
		// no receiver matched the VAS id
		if(ecode==null){
			// Without an ecode, the sender gets defaults and app number and suffix are never set.
			sender.setPatterned(0);
			sender.setFuncid(0);
			sender.setEid("eid");
			return sender;
		}
		// Parsing drops leading zeros, so "00123" is looked up as "123"; a non-numeric ecode makes
		// parseInt throw out of this method.
		ecode=String.valueOf(Integer.parseInt(ecode));
        eid=(String)ResourceThread.getEcodeToEidHash().get(ecode);
        if(appNumber!=null){
        	// The funcid stays 0 when there is no app number or the app number has no mapping.
        	String sFuncid=(String)ResourceThread.getAppNumberToFuncidHash().get(appNumber);
        	if(sFuncid!=null){
        		funcid=Integer.parseInt(sFuncid);
        	}
        }
        if(eid==null){
        	sender.setEid("eid");
        }
        else{
          	sender.setEid(eid);
        }
        try{
          	// A null or non-numeric pattern, which includes every case with the ABC pattern
          	// disabled, falls back to 0.
          	sender.setPatterned(Integer.parseInt(pattern));
        }catch(Exception e){
          	sender.setPatterned(0);
        }
        sender.setAppNumber(appNumber);
        sender.setFuncid(funcid);
        sender.setSuffix(suffix);
        return sender;
        
	}
}
