/*
 * Command-line driver that builds one mixed MMS and sends it through MMSMessageClient. The message
 * holds a UTF-8 text part and a GIF part read from a path relative to the working directory. It is
 * addressed to the mobile number given as the third argument.
 */
package com.alteto.meip.mms.client;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/**
 * MMS Client端测试程序
 */
public class TestMMSMessageClient
{

	public static void main(String[] args)
	{
		try
		{
			// At least four arguments are required. The usage text also lists an optional fifth
			// one, the linkedID.
			if (args.length < 4)
			{
				System.out.println("格式：服务器地址   端口号   接收者手机  发送者  linkedID");
				return;
			}
			String server = args[0];
			int port = Integer.parseInt(args[1]);
			String mobile = args[2];
			String sd = args[3];
			
			
			// The loop runs once with i = 0, so the text part ends in "0" and the subject ends in
			// "1".
			for(int i=0;i<1;i++){
				MMSMessageClient mmsClient = new MMSMessageClient(server, port, "user", "password");
				MMSMessage msg = new MMSMessage();
				MMSContent content = new MMSContent();
				String mmsConString = "测试中文测试!!" + i;
				content.setContent(mmsConString.getBytes("UTF-8"));
				content.setContentId("text1");
				content.setType(MMSContent.MMS_CONTENT_TYPE_TEXT);
				msg.addContent(content);
				content = new MMSContent();
				content.setContent(getByteFromFile("content/c54c438bece175c1.gif"));
				content.setContentId("gif4");
				content.setType(MMSContent.MMS_CONTENT_TYPE_IMAGE_GIF);
				msg.addContent(content);
				msg.addToReceiver(mobile);
				msg.setContentType(MMSMessage.MMS_TYPE_MIXED);
				
				Sender sender = new Sender();
				sender.setUid("admin");
				sender.setFuncid(10);
				sender.setPatterned(3);
				sender.setEid("cw");
				msg.setSender(sender);
				msg.setSubject("测试中文测试!!" + (i+1));
				msg.setSubmitTime(new Date());
				// The linkedID is set only when a fifth argument is present.
				if(args.length > 4 && args[4] != null)
					msg.setLinkedID(args[4]);
	
				System.out.println("size:" + msg.size());
				mmsClient.send(msg);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Sizes the buffer from available() and fills it with a single read. If opening the file
	 * fails, fs stays null and the NullPointerException from close is swallowed, so the
	 * FileNotFoundException reaches the caller.
	 */
	private static byte[] getByteFromFile(String fileName) throws FileNotFoundException,IOException {
			
		FileInputStream fs = null;
		
		try {
			
			fs = new FileInputStream(fileName);
			
			byte[] fileContent = new byte[fs.available()];
			
			fs.read(fileContent);			
			return fileContent;
			
		}finally{
			
			try{fs.close();}catch(Exception e){}
		}
	}
}
