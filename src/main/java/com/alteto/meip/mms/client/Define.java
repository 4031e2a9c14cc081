/*
 * Shared constants for the message client: int result, receive and delivery-status codes, seven
 * report strings, byte codes for content encoding, two-byte fee-type arrays, send-error codes, and
 * selectors for sensitive-word matching, fee-limit periods and send source. The class has no
 * methods, so other classes read its static fields directly. The date formatter sdf is the only
 * non-final field.
 */
package com.alteto.meip.mms.client;

import java.text.SimpleDateFormat;

public class Define {

	public static final String SYSTEM_KEY = "system";

	/**
	 * The pattern gives a two-digit year, month and day joined by hyphens, then a 24-hour hour and
	 * minute, with no seconds.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");

	public static final int SUCCESS = 0;

	/**
	 * MMSMessageClient.send returns FAILED, without contacting the server, when its host, port or
	 * user id is unset.
	 */
	public static final int FAILED = -1;

	public static final int DELETED = 1;

	/**
	 * RECV_UNHANDLE and RECV_HANDLED reuse the values 0 and 1, which SUCCESS and DELETED also use,
	 * so an int on its own does not show which set it came from.
	 */
	public static final int RECV_UNHANDLE = 0;

	public static final int RECV_HANDLED = 1;

	/**
	 * 状态报告参数
	 */
	public static final int STATUS_WAITTING = 0;
	public static final int STATUS_SENDING = 1;
	/**
	 * STATUS_DELIVERED is 10 rather than 2, which leaves a gap after the two non-negative codes;
	 * the codes after it are all negative, running from -1 to -7.
	 */
	public static final int STATUS_DELIVERED = 10;
	public static final int STATUS_NETWORD = -1;
	public static final int STATUS_SEND_FAIL = -2;
	public static final int STATUS_UNDELIV = -3;
	public static final int STATUS_EXPIRED = -4;
	public static final int STATUS_REJECTED = -5;
	public static final int STATUS_DELETED = -6;
	public static final int STATUS_UNKNOWN = -7;

	/**
	 * 状态报告
	 */
	public static final String S_DELIVERD = "DELIVRD";
	public static final String S_EXPIRED = "EXPIRED";
	public static final String S_DELETED = "DELETED";
	public static final String S_UNDELIV = "UNDELIV";
	public static final String S_ACCEPTD = "ACCEPTD";
	public static final String S_UNKNOWN = "UNKNOWN";
	public static final String S_REJECTD = "REJECTD";

	/**
	 * 消息内容类型
	 */

	public static final byte CODE_ASCII = 0;

	public static final byte CODE_CARD = 3;

	public static final byte CODE_BINARY = 4;

	public static final byte CODE_UCS2 = 8;

	public static final byte CODE_GB = 15;


	/**
	 * 资费类型
	 */

	public static final byte[] FEETYPE_FREE = new byte[] { 0x30, 0x31 };

	/**
	 * Each fee type is a two-byte array rather than a number; all five share the first byte, and
	 * the second byte rises by one from FEETYPE_FREE to FEETYPE_SP.
	 */
	public static final byte[] FEETYPE_PIECE = new byte[] { 0x30, 0x32 };

	public static final byte[] FEETYPE_MONTH = new byte[] { 0x30, 0x33 };

	public static final byte[] FEETYPE_TOP = new byte[] { 0x30, 0x34 };

	public static final byte[] FEETYPE_SP = new byte[] { 0x30, 0x35 };


	/**
	 * 发送错误
	 */
	public static final int SENDMSG_NORMAL_EXCEP = 0;

	/**
	 * Send-error codes are not contiguous (0, 2, 5, 10, 20 to 22, 30, 40, 41, 50), so code that
	 * checks them must compare against each constant rather than a range.
	 */
	public static final int SENDMSG_PARAM_INVALID = 2;

	// 消息积压
	public static final int SENDMSG_MSG_LIMIT = 5;
	// 超出资费限制
	public static final int SENDMSG_OVERFEE = 10;
	// 敏感内容发送方敏感字
	public static final int SENDMSG_SENSITIVE = 20;
	// 敏感内容接收方敏感字
	public static final int SENDMSG_OT_SENSITIVE = 21;
	// 超出单次发送限制号码
	public static final int SENDMSG_TO_LIMIT = 22;
	// 安全规则限制
	public static final int SENDMSG_SECURITY = 30;
	// 接口计费问题
	public static final int SENDMSG_FEE_ERROR = 40;
	// 14位
	public static final int SENDMSG_ENT_LIMITED = 41;

	/**
	 * 千限
	 */
	public static final int SENDMSG_CONTROL_THOUSAND_NUMBER = 50;

	/**
	 * 敏感词模式
	 */
	public static final int SENSITIVE_NO_USE = 0;
	public static final int SENSITIVE_ALL_MATCHING = 1;
	public static final int SENSITIVE_ORDER_MATCHING = 2;
	public static final int SENSITIVE_INCLUDE_MATCHING = 3;

	/**
	 * 限制发送模式
	 */
	public static final int SEND_FEE_NO_LIMIT = 0;
	/**
	 * The limit modes run from 0, meaning no limit, through hour, day and month, each covering a
	 * longer period than the one before.
	 */
	public static final int SEND_FEE_LIMIT_BY_HOUR = 1;
	public static final int SEND_FEE_LIMIT_BY_DAY = 2;
	public static final int SEND_FEE_LIMIT_BY_MONTH = 3;

	/**
	 * 消息发送渠道
	 */
	public static final int SEND_FROM_WEB = 0;
	/**
	 * The send-source codes run from 0 to 4 with no gaps.
	 */
	public static final int SEND_FROM_FERE = 1;
	public static final int SEND_FROM_EXT = 2;
	public static final int SEND_FROM_SENSITIVE = 3;
	public static final int SEND_FROM_APP = 4;

}
