/*
 * Builds one MM7 submit request for a multimedia message with a fixed recipient and fixed service
 * identifiers. It attaches a multipart body made of a text part and a GIF image, prints the key
 * header fields, and sends it through an MM7Sender configured from two XML files. Command-line
 * arguments can override the transaction ID (first), the charged party ID (fourth) and the
 * charging type (fifth). Any exception, such as a non-numeric charging type, is printed and ends
 * the run.
 */
package com.alteto.meip.mms.test.comm.mm7;

import com.cmcc.mm7.vasp.common.MMConstants;
import com.cmcc.mm7.vasp.common.MMContent;
import com.cmcc.mm7.vasp.conf.MM7Config;
import com.cmcc.mm7.vasp.message.MM7RSRes;
import com.cmcc.mm7.vasp.message.MM7SubmitReq;
import com.cmcc.mm7.vasp.message.MM7SubmitRes;
import com.cmcc.mm7.vasp.service.MM7Sender;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Test_mm7Send
{
	public static void main(String[] args)
	{

		// Both configuration paths are relative, so they resolve against the directory the program
		// is started from.
		MM7Config mm7Config = new MM7Config("./config/mm7Config.xml");
		mm7Config.setConnConfigName("./config/ConnConfig.xml");
		MM7SubmitReq submit;
		try
		{
			//构造一个彩信发送请求
			submit = new MM7SubmitReq();
			//设置MM7协议中的必填参数TransactionID
			if (args.length > 0)
			{
				submit.setTransactionID(args[0]);
			}
			else
			{
				submit.setTransactionID("1000007");
			}
			//设置接收号码
			submit.addTo("13900000000");
			//设置VAS_ID
			submit.setVASID("04220");
			//设置VASP_ID
			submit.setVASPID("818020");
			submit.setServiceCode("100002");
			//设置发送方地址，一般是ServiceCode
			submit.setSenderAddress("04220");
			//设置主题
			submit.setSubject("示例MMS测试");
			//根据输入参数来确认计费方手机号
			if (args.length > 3)
			{
				// Arguments are positional, so a charged party ID is only picked up when at least
				// four arguments are given, even though the second and third are not read here.
				submit.setChargedPartyID(args[3]);
			}
			else
			{
				submit.setChargedPartyID("04220");
			}
			//设置计费方式
			if (args.length > 4)
			{
				// A non-numeric fifth argument throws NumberFormatException, which the outer catch
				// prints before anything is sent; the byte cast keeps only the low eight bits, so
				// 260 becomes 4.
				int chargedPart = Integer.parseInt(args[4]);
				submit.setChargedParty((byte) chargedPart);
			}
			else
			{
				submit.setChargedParty((byte) 4);
			}
			//设置是否需要发送状态报告
			submit.setDeliveryReport(true);

			//构造一个彩信内容
			MMContent content = new MMContent();
			//设置彩信内容的主Content-Type类型
			content.setContentType(MMConstants.ContentType.MULTIPART_MIXED);
			//设置内容的ID
			content.setContentID("mm7Test");
			{
				//加一个text,从字符串构造
				String ss = "示例科技 彩信测试";
				//从字节流构造子彩信
				byte[] bb = ss.getBytes();
				// getBytes() without a charset encodes the Chinese text with the running JVM's
				// default charset.
				InputStream input = new ByteArrayInputStream(bb);
				MMContent sub2 = MMContent.createFromStream(input);
				sub2.setContentID("2.txt");
				sub2.setContentType(MMConstants.ContentType.TEXT);
				content.addSubContent(sub2);
			}
			//加一个Image,从文件
			MMContent sub4 = MMContent.createFromFile("./Image000.gif");
			sub4.setContentID("1.gif");
			sub4.setContentType(MMConstants.ContentType.GIF);
			content.addSubContent(sub4);

			//将主内容设置给彩信
			submit.setContent(content);
			System.out.println("*************************");
			System.out.println("TransactionID:" + submit.getTransactionID());
			System.out.println("To:" + submit.getTo().toString());
			System.out.println("ServiceCode:" + submit.getServiceCode());
			System.out.println("SenderAddress:" + submit.getSenderAddress());
			System.out.println("ChargedPartyID:" + submit.getChargedPartyID());
			System.out.println("ChargedParty:" + submit.getChargedParty());
			System.out.println("---------------------------");

			//创建MM7Sender
			MM7Sender mm7Sender = new MM7Sender(mm7Config);
			//发送彩信
			MM7RSRes rsRes = mm7Sender.send(submit);
			//结果处理，可以从MM7SubmitRes获取返回信息
			if (rsRes instanceof MM7SubmitRes)
			{
				// Only an MM7SubmitRes counts as a reply to the submit; any other response type
				// falls to the else branch, which prints its status as an incorrect message.
				System.out.println(rsRes.getTransactionID());
				System.out.println("after!!submitRes.statuscode=" + rsRes.getStatusCode() + ";submitRes.statusText=" + rsRes.getStatusText());
			}
			else
				System.out.println("不正确消息！rsRes.statuscode=" + rsRes.getStatusCode() + ";rsRes.statusText=" + rsRes.getStatusText());
		}
		catch (Exception e)
		{
			System.out.println(e);

		}
	}

}
