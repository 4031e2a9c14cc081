/*
 * Sends one MM7 multimedia message to the phone number given as the first argument. It takes the
 * VASP and VAS identifiers, the charging type and the MM7 configuration file paths from
 * ./MMS_conf.xml via readConfig. The second argument is a bitmask that chooses which parts (two
 * texts, a GIF and a MIDI) go into a multipart body, the third becomes the service code, and an
 * optional fourth becomes the linked ID. The request is sent up to three times, retrying only on a
 * few status codes and stopping at the first success or at any other failure.
 */
package com.alteto.meip.mms.test.comm.mm7;

import com.cmcc.mm7.vasp.common.MMConstants;
import com.cmcc.mm7.vasp.common.MMContent;
import com.cmcc.mm7.vasp.conf.MM7Config;
import com.cmcc.mm7.vasp.message.MM7RSRes;
import com.cmcc.mm7.vasp.message.MM7SubmitReq;
import com.cmcc.mm7.vasp.message.MM7SubmitRes;
import com.cmcc.mm7.vasp.service.MM7Sender;
import com.alteto.meip.mms.util.Cfg;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Test_mm7Send2
{
	public static void main(String[] args)
	{
		// At least three arguments are needed because args[0], args[1] and args[2] are all read
		// below; with fewer, usage is printed and nothing is sent.
		if (args.length < 3)
		{
			System.out.println("参数：接收手机号 " + "发送类型（1 文本，2 jpg，4 midi，8 文本2，可叠加）" + "serviceCode " + "linkID");
			return;
		}

		try
		{
			MM7SubmitReq msg;
			//读取配置
			Cfg cfg = readConfig();
			// readConfig returns null when the file cannot be loaded, and then this call throws,
			// so the outer catch prints the stack trace and nothing is sent.
			MM7Config mm7Config = new MM7Config(cfg.get("comm/mm7/MM7_CONFIG_XML", ""));
			mm7Config.setConnConfigName(cfg.get("comm/mm7/MM7_CONN_XML", ""));
			String VASP_ID = cfg.get("comm/mm7/VASP_ID", "");
			String VAS_ID = cfg.get("comm/mm7/VAS_ID", "");
			String Service_Code = cfg.get("comm/mm7/Service_Code", "");
			String ChargedPartyID = cfg.get("comm/mm7/ChargedPartyID", "");
			int ChargedParty = cfg.getInt("comm/mm7/ChargedParty", 4);
			//构造一个彩信发送请求
			msg = new MM7SubmitReq();
			//设置MM7协议中的必填参数TransactionID
			msg.setTransactionID(String.valueOf(System.currentTimeMillis()));
			//设置接收号码
			List receivers = new ArrayList();
			receivers.add(args[0]);
			msg.setTo(receivers);
			//设置发送方地址和优先级
			msg.setSenderAddress(args[0]);
			msg.setPriority((byte) 1);
			//设置VAS_ID和VASP_ID
			msg.setVASID(VAS_ID);
			msg.setVASPID(VASP_ID);
			msg.setServiceCode(args[2]);
			//设置发送方地址，一般是ServiceCode
			msg.setSenderAddress(VAS_ID);
			//设置计费方手机号
			msg.setChargedPartyID(args[0]);
			//设置计费方式
			msg.setChargedParty((byte) ChargedParty);
			//设置是否需要发送状态报告
			msg.setDeliveryReport(true);
			//设置linkID
			if (args.length > 3 && args[3] != null)
				msg.setLinkedID(args[3]);
			//设置主题
			msg.setSubject("示例MMS测试");

			//构造一个彩信内容
			MMContent content = new MMContent();
			//设置彩信内容的主Content-Type类型
			content.setContentType(MMConstants.ContentType.MULTIPART_MIXED);
			//设置内容的ID
			content.setContentID("mm7Test");

			{
				//解析发送类型
				int select = 1;
				if (args != null && args.length > 0)
				{
					try
					{
						// If parsing fails, select stays 1 and only the first text part is added.
						// For example, "5" (1|4) adds the first text and the MIDI, "15" adds all
						// four parts, and "0" leaves the multipart body empty.
						select = Integer.parseInt(args[1]);
					}
					catch (Exception e)
					{
					}
				}

				//加一个text,从字符串构造
				if ((select & 1) != 0)
				{
					String ss = "示例科技 彩信测试";
					//从字节流构造子彩信
					byte[] bb = ss.getBytes();
					InputStream input = new ByteArrayInputStream(bb);
					MMContent sub1 = MMContent.createFromStream(input);
					sub1.setContentID("1.txt");
					sub1.setContentType(MMConstants.ContentType.TEXT);
					content.addSubContent(sub1);
				}

				//加一个gif,从文件
				if ((select & 2) != 0)
				{
					MMContent sub2 = MMContent.createFromFile("./content/Image00.gif");
					sub2.setContentID("2.gif");
					//这里要和上面那个对应,类型对,就能显示出来,否则会显示不正确的范
					sub2.setContentType(MMConstants.ContentType.GIF);
					content.addSubContent(sub2);
				}

				//添加audio
				if ((select & 4) != 0)
				{
					MMContent sub3 = MMContent.createFromFile("./content/Audio00.midi");
					sub3.setContentID("3.midi");
					sub3.setContentType(MMConstants.ContentType.MIDI);
					content.addSubContent(sub3);
				}
				//加一个text,从字符串构造
				if ((select & 8) != 0)
				{
					String ss = "示例科技 彩信测试2";
					//从字节流构造子彩信
					byte[] bb = ss.getBytes();
					InputStream input = new ByteArrayInputStream(bb);
					MMContent sub2 = MMContent.createFromStream(input);
					sub2.setContentID("4.txt");
					sub2.setContentType(MMConstants.ContentType.TEXT);
					content.addSubContent(sub2);
				}

			}
			//将主内容设置给彩信
			msg.setContent(content);
			System.out.println("*************************");
			System.out.println("VASP_ID:" + msg.getVASPID());
			System.out.println("VAS_ID:" + msg.getVASID());
			System.out.println("ServiceCode:" + msg.getServiceCode());
			System.out.println("SenderAddress:" + msg.getSenderAddress());
			System.out.println("ChargedPartyID:" + msg.getChargedPartyID());
			System.out.println("ChargedParty:" + msg.getChargedParty());
			System.out.println("To:" + msg.getTo().toString());
			System.out.println("---------------------------");

			//创建MM7Sender
			MM7Sender mm7Sender = new MM7Sender(mm7Config);
			//发送彩信，可重发的错误最多尝试3次
			MM7RSRes rsRes = null;
			// Status 1000 prints the result and ends the run; 4005, -102 and -115 lead to another
			// attempt; any other code prints a failure and returns. If all three attempts get a
			// retryable code, the loop ends with nothing more printed.
			for (int i = 0; i < 3; i++)
			{

				rsRes = mm7Sender.send(msg);
				if (rsRes.getStatusCode() == 1000)
				{
					if (rsRes instanceof MM7SubmitRes)
					{

						System.out.println(rsRes.getTransactionID());
						System.out.println("after!!submitRes.statuscode=" + rsRes.getStatusCode() + ";submitRes.statusText=" + rsRes.getStatusText());

					}
					else
						System.out.println("不正确消息！rsRes.statuscode=" + rsRes.getStatusCode() + ";rsRes.statusText=" + rsRes.getStatusText());
					return;
				}
				else
				{
					if (rsRes.getStatusCode() == 4005 || rsRes.getStatusCode() == -102 || rsRes.getStatusCode() == -115)
					{
						System.out.println("重发");
					}
					else
					{
						System.out.println("发送失败");
						System.out.println("不正确消息！rsRes.statuscode=" + rsRes.getStatusCode() + ";rsRes.statusText=" + rsRes.getStatusText());
						return;
					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static Cfg readConfig()
	{
		Cfg cfg = null;
		try
		{
			// Loads settings from a fixed relative path; on failure it prints a message and the
			// stack trace and returns null to the caller.
			cfg = new Cfg("./MMS_conf.xml", false);
		}
		catch (Exception e)
		{
			System.out.println("读取配置文件失败!");
			e.printStackTrace();
			return null;
		}
		return cfg;
	}
}
