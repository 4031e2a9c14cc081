/*
 * Receives inbound MM7 requests from the relay by overriding the three MM7Receiver callbacks, for
 * uplink MMS, delivery reports and read replies. doDeliver converts the request with
 * Mm7Util.changeToMMS and hands it to CommManager.onRecieveMMS. doDeliveryReport packs the report
 * into a type-1 ReportInfo and passes it to CommManager.onRecieveReport. doReadReply builds a
 * type-2 ReportInfo the same way. Every handler answers with the request's transaction ID and
 * status 1000, or 3002 when CommManager returns -1.
 */
package com.alteto.meip.mms.comm.mm7;

import com.cmcc.mm7.vasp.message.MM7DeliverReq;
import com.cmcc.mm7.vasp.message.MM7DeliverRes;
import com.cmcc.mm7.vasp.message.MM7DeliveryReportReq;
import com.cmcc.mm7.vasp.message.MM7DeliveryReportRes;
import com.cmcc.mm7.vasp.message.MM7ReadReplyReq;
import com.cmcc.mm7.vasp.message.MM7ReadReplyRes;
import com.cmcc.mm7.vasp.message.MM7VASPRes;
import com.cmcc.mm7.vasp.service.MM7Receiver;
import com.alteto.meip.mms.client.ReportInfo;
import com.alteto.meip.mms.comm.CommManager;
import com.alteto.meip.util.log.TraceFactory;

import java.sql.Timestamp;

public class MMSReceiver extends MM7Receiver {

	/**
	 * Prefix put on every trace message in this class, so its lines can be picked out of the
	 * shared log.
	 */
	private static String PN = "[MMSReceiver] ";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cmcc.mm7.vasp.service.MM7Receiver#doDeliver(com.cmcc.mm7.vasp.message.MM7DeliverReq)
	 */
	public MM7VASPRes doDeliver(MM7DeliverReq mm7DeliverReq) {

		TraceFactory.getTrace().trace(PN + "收到上行彩信..", 2);
		TraceFactory.getTrace().trace(PN + "mm7DeliverReq.getLinkedID():"
				+ mm7DeliverReq.getLinkedID(), 1);
		TraceFactory.getTrace().trace(PN + "mm7DeliverReq.getTransactionID():"
				+ mm7DeliverReq.getTransactionID(), 1);
		TraceFactory.getTrace().trace(PN + "mm7DeliverReq.getMM7Version():"
				+ mm7DeliverReq.getMM7Version(), 1);
		TraceFactory.getTrace().trace(PN + "mm7DeliverReq.getMMSRelayServerID():"
				+ mm7DeliverReq.getMMSRelayServerID(), 1);
		TraceFactory.getTrace().trace(PN + "mm7DeliverReq.getReplyChargingID():"
				+ mm7DeliverReq.getReplyChargingID(), 1);
		TraceFactory.getTrace().trace(PN + "mm7DeliverReq.getSender():"
				+ mm7DeliverReq.getSender(), 1);
		TraceFactory.getTrace().trace(PN + "mm7DeliverReq.getSubject():"
				+ mm7DeliverReq.getSubject(), 1);
		TraceFactory.getTrace().trace(PN + "mm7DeliverReq.getPriority():"
				+ mm7DeliverReq.getPriority(), 1);
		TraceFactory.getTrace().trace(PN + "mm7DeliverReq.getTo():"
				+ mm7DeliverReq.getTo(), 1);
		TraceFactory.getTrace().trace(PN + "mm7DeliverReq.getCc():"
				+ mm7DeliverReq.getCc(), 1);
		TraceFactory.getTrace().trace(PN + "mm7DeliverReq.getBcc():"
				+ mm7DeliverReq.getBcc(), 1);
		TraceFactory.getTrace().trace(PN + "mm7DeliverReq.getContent():"
				+ mm7DeliverReq.getContent(), 1);
		TraceFactory.getTrace().trace(PN + "mm7DeliverReq.getTimeStamp():"
				+ mm7DeliverReq.getTimeStamp(), 1);
		TraceFactory.getTrace().trace(PN + "mm7DeliverReq.getClass():"
				+ mm7DeliverReq.getClass(), 1);

		// The result of CommManager is only checked against -1; any other value, including errors
		// of other kinds, is answered as success.
		int state = CommManager.onRecieveMMS(Mm7Util.changeToMMS(mm7DeliverReq));
		MM7DeliverRes res = new MM7DeliverRes();
		// MM7 matches a response to its request by transaction ID, so it is copied from the
		// request unchanged.
		res.setTransactionID(mm7DeliverReq.getTransactionID());
		if(state == -1){
			TraceFactory.getTrace().trace(PN + "[doDeliver()]因为彩信上行接收缓冲区已满,向网关返回消息被拒绝", 2);
			// 3002 is the MM7 "message rejected" status; the relay gets it whenever CommManager
			// refuses the message, here when the uplink buffer is full.
			res.setStatusCode(3002);
		}else{
			res.setStatusCode(1000);
		}
		return res;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cmcc.mm7.vasp.service.MM7Receiver#doDeliveryReport(com.cmcc.mm7.vasp.message.MM7DeliveryReportReq)
	 */
	public MM7VASPRes doDeliveryReport(MM7DeliveryReportReq mm7DeliveryReportReq) {

		// 发给Client的彩信状态报告
		ReportInfo reportInfos[] = new ReportInfo[1];
		// Only element 0 of this one-slot array is ever used; report type 1 marks a delivery
		// report, while doReadReply uses 2 for read replies.
		reportInfos[0] = new ReportInfo();
		reportInfos[0].setReportType(1);
		// The recipient is taken raw from the request and only its length and a "+86" prefix are
		// checked; no digit validation is done.
		String recipient = mm7DeliveryReportReq.getRecipient();
		// 收件人为空时取发送方号码，否则将号码规整为11位
		if (recipient == null) {
			reportInfos[0].setMobile(mm7DeliveryReportReq.getSender());
		} else if (recipient.equals("")) {
			reportInfos[0].setMobile(mm7DeliveryReportReq.getSender());
		} else if ((recipient.length() == 14 && recipient.startsWith("+86"))) {
			// A 14-character "+86" address such as "+8612345678901" loses its first three
			// characters, giving "12345678901".
			recipient = recipient.substring(3);
			reportInfos[0].setMobile(recipient);
		} else if (recipient.length() == 11) {
			reportInfos[0].setMobile(recipient);
		} else if (recipient.length() > 11) {
			// Longer addresses keep their last 11 characters, for example "008612345678901" (15
			// characters) becomes "12345678901".
			recipient = recipient.substring(recipient.length() - 11);
			reportInfos[0].setMobile(recipient);
		} else {
			// Addresses shorter than 11 characters are passed on unchanged.
			reportInfos[0].setMobile(recipient);
		}
		reportInfos[0].setMessageId(mm7DeliveryReportReq.getMessageID());
		// The MM7 status from the relay is copied as the report state without any mapping.
		reportInfos[0].setState(mm7DeliveryReportReq.getMMStatus());
		// The request must carry a timestamp, or getTime() throws; its millisecond value is copied
		// into a new java.sql.Timestamp.
		reportInfos[0].setDoneTime(new Timestamp(mm7DeliveryReportReq
				.getTimeStamp().getTime()));

		TraceFactory.getTrace().trace(PN + "[doDeliveryReport()]收到彩信状态报告..,MsgID="
				+ mm7DeliveryReportReq.getMessageID(), 2);
		
		
		TraceFactory.getTrace().trace(PN
				+ "mm7DeliveryReportReq.getMessageID():"
				+ mm7DeliveryReportReq.getMessageID(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7DeliveryReportReq.getTransactionID():"
				+ mm7DeliveryReportReq.getTransactionID(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7DeliveryReportReq.getMM7Version():"
				+ mm7DeliveryReportReq.getMM7Version(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7DeliveryReportReq.getMMSRelayServerID():"
				+ mm7DeliveryReportReq.getMMSRelayServerID(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7DeliveryReportReq.getTimeStamp():"
				+ mm7DeliveryReportReq.getTimeStamp(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7DeliveryReportReq.getSender():"
				+ mm7DeliveryReportReq.getSender(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7DeliveryReportReq.getRecipient():"
				+ mm7DeliveryReportReq.getRecipient(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7DeliveryReportReq.getMMStatus():"
				+ mm7DeliveryReportReq.getMMStatus(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7DeliveryReportReq.getStatusText():"
				+ mm7DeliveryReportReq.getStatusText(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7DeliveryReportReq.getClass():"
				+ mm7DeliveryReportReq.getClass(), 1);

		// The ReportInfo is built before the trace lines, so the record handed over here already
		// holds the normalised mobile number.
		int state = CommManager.onRecieveReport(reportInfos[0]);
		
		MM7DeliveryReportRes res = new MM7DeliveryReportRes();
		res.setTransactionID(mm7DeliveryReportReq.getTransactionID());
		if(state == -1){
			TraceFactory.getTrace().trace(PN + "[doDeliveryReport()]因为状态报告缓冲区已满,向网关返回消息被拒绝", 2);
			// As in doDeliver, a -1 from CommManager, logged as a full report buffer, is reported
			// to the relay as 3002.
			res.setStatusCode(3002);
		}else{
			res.setStatusCode(1000);
		}
		return res;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cmcc.mm7.vasp.service.MM7Receiver#doReadReply(com.cmcc.mm7.vasp.message.MM7ReadReplyReq)
	 */
	public MM7VASPRes doReadReply(MM7ReadReplyReq mm7ReadReplyReq) {

		// 彩信已读报告
		ReportInfo Infos[] = new ReportInfo[1];
		Infos[0] = new ReportInfo();
		// Type 2 marks a read reply; the record is filled with the same recipient normalisation as
		// in doDeliveryReport.
		Infos[0].setReportType(2);
		String recipient = mm7ReadReplyReq.getRecipient();
		// 收件人为空时取发送方号码，否则将号码规整为11位
		if (recipient == null) {
			Infos[0].setMobile(mm7ReadReplyReq.getSender());
		} else if (recipient.equals("")) {
			Infos[0].setMobile(mm7ReadReplyReq.getSender());
		} else if ((recipient.length() == 14 && recipient.startsWith("+86"))) {
			recipient = recipient.substring(3);
			Infos[0].setMobile(recipient);
		} else if (recipient.length() == 11) {
			Infos[0].setMobile(recipient);
		} else if (recipient.length() > 11) {
			recipient = recipient.substring(recipient.length() - 11);
			Infos[0].setMobile(recipient);
		} else {
			Infos[0].setMobile(recipient);
		}
		Infos[0].setMessageId(mm7ReadReplyReq.getMessageID());
		Infos[0].setState(mm7ReadReplyReq.getMMStatus());
		// As with delivery reports, a missing timestamp makes getTime() throw before any response
		// is built.
		Infos[0].setDoneTime(new Timestamp(mm7ReadReplyReq.getTimeStamp()
				.getTime()));

		TraceFactory.getTrace().trace(PN + "[doReadReply()]收到彩信已读报告..,MsgID="
				+ mm7ReadReplyReq.getMessageID(), 2);

		TraceFactory.getTrace().trace(PN
				+ "mm7ReadReplyReq.getMessageID():"
				+ mm7ReadReplyReq.getMessageID(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7ReadReplyReq.getTransactionID():"
				+ mm7ReadReplyReq.getTransactionID(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7ReadReplyReq.getMM7Version():"
				+ mm7ReadReplyReq.getMM7Version(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7ReadReplyReq.getMMSRelayServerID():"
				+ mm7ReadReplyReq.getMMSRelayServerID(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7ReadReplyReq.getTimeStamp():"
				+ mm7ReadReplyReq.getTimeStamp(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7ReadReplyReq.getSender():"
				+ mm7ReadReplyReq.getSender(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7ReadReplyReq.getRecipient():"
				+ mm7ReadReplyReq.getRecipient(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7ReadReplyReq.getMMStatus():"
				+ mm7ReadReplyReq.getMMStatus(), 1);
		TraceFactory.getTrace().trace(PN
				+ "mm7ReadReplyReq.getStatusText():"
				+ mm7ReadReplyReq.getStatusText(), 1);
		TraceFactory.getTrace().trace(PN + "mm7ReadReplyReq.getClass():"
				+ mm7ReadReplyReq.getClass(), 1);

		// 已读报告不转发，直接按成功应答
		int state = 0;
		
		// Because state is set to 0 just above, the reply built here carries status 1000 with the
		// request's transaction ID.
		MM7ReadReplyRes res = new MM7ReadReplyRes();
		res.setTransactionID(mm7ReadReplyReq.getTransactionID());
		if(state == -1){
			TraceFactory.getTrace().trace(PN + "[doReadReply()]因为状态报告缓冲区已满,向网关返回消息被拒绝", 2);
			res.setStatusCode(3002);
		}else{
			res.setStatusCode(1000);
		}
		return res;
	}

}
