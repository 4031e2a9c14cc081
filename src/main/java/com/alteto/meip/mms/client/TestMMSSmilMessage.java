/*
 * Builds a three-frame SMIL message whose parts are chosen by bitmasks and converts it to a plain
 * MMSMessage with MMSUtil.getMMSMessage. It then replaces every recipient with the mobile number
 * given as the third argument, sets the sender and subject, and sends the message. Media files are
 * read from ./content relative to the working directory.
 */
package com.alteto.meip.mms.client;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class TestMMSSmilMessage
{

	public static void main(String[] args)
	{
		try
		{
			if (args.length < 4)
			{
				System.out.println("格式：服务器地址   端口号    接收者手机   发送者 ");
				return;
			}
			String server = args[0];
			int port = Integer.parseInt(args[1]);
			String mobile = args[2];
			String sd = args[3];
			MMSMessageClient mmsClient = new MMSMessageClient(server, port, "user", "password");
			// A mask of 7 sets bits 1, 2 and 4, so each frame gets an image, a MIDI audio part and
			// a text part, nine parts in total.
			MMSSmilMessage sMsg = newMMSSmilMessage(7,7,7);
			MMSMessage msg = MMSUtil.getMMSMessage(sMsg);
			// The To, Cc and Bcc lists of the converted message are emptied before the
			// command-line mobile is added, so that number is the only intended receiver.
			msg.getToList().clear();
			msg.getCcList().clear();
			msg.getBccList().clear();
			msg.addToReceiver(mobile);
			Sender sender = new Sender();
			// The fourth argument becomes the sender uid here, unlike in the other test clients.
			sender.setUid(sd);
			sender.setEid("haha");
			msg.setSender(sender);
			msg.setSubject("星河彩信测试Smil");
			msg.setSubmitTime(new Date());
			mmsClient.send(msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Each argument is the bitmask for one frame: bit 1 adds an image, bit 2 a MIDI audio part and
	 * bit 4 a text part. For example, first = 5 gives frame 1 an image and text but no audio.
	 * Frames are numbered 1 to 3 and given play times 11, 12 and 13.
	 */
	private static MMSSmilMessage newMMSSmilMessage (int first, int second, int three) throws Exception  {
		MMSSmilMessage sMsg = new MMSSmilMessage();
		if ((first & 1) > 0) {
			sMsg.addContent(getContent(1, getByteFromFile("./content/Image00.gif"), "first.gif", 
				MMSContent.MMS_CONTENT_TYPE_IMAGE_GIF, MMSSmilContent.SMIL_TYPE_IMAGE, 11));
		}
		if ((first & 2) > 0) {
			sMsg.addContent(getContent(1, getByteFromFile("./content/Audio00.midi"), "first.midi", 
				MMSContent.MMS_CONTENT_TYPE_AUDIO_MIDI, MMSSmilContent.SMIL_TYPE_AUDIO, 11));
		}
		if ((first & 4) > 0) {
			sMsg.addContent(getContent(1, "第一帧".getBytes("utf-8"), "first.txt", 
				MMSContent.MMS_CONTENT_TYPE_TEXT, MMSSmilContent.SMIL_TYPE_TEXT, 11));
		}
		if ((second & 1) > 0) {
			sMsg.addContent(getContent(2, getByteFromFile("./content/2.jpg"), "second.gif", 
				MMSContent.MMS_CONTENT_TYPE_IMAGE_JPEG, MMSSmilContent.SMIL_TYPE_IMAGE, 12));
		}
		if ((second & 2) > 0) {
			sMsg.addContent(getContent(2, getByteFromFile("./content/Audio00.midi"), "second.midi", 
				MMSContent.MMS_CONTENT_TYPE_AUDIO_MIDI, MMSSmilContent.SMIL_TYPE_AUDIO, 12));
		}
		if ((second & 4) > 0) {
			sMsg.addContent(getContent(2, "第二帧".getBytes("utf-8"), "second.txt", 
				MMSContent.MMS_CONTENT_TYPE_TEXT, MMSSmilContent.SMIL_TYPE_TEXT, 12));
		}
		if ((three & 1) > 0) {
			sMsg.addContent(getContent(3, getByteFromFile("./content/Image00.gif"), "three.gif", 
				MMSContent.MMS_CONTENT_TYPE_IMAGE_GIF, MMSSmilContent.SMIL_TYPE_IMAGE, 13));
		}
		if ((three & 2) > 0) {
			sMsg.addContent(getContent(3, getByteFromFile("./content/Audio00.midi"), "three.midi", 
				MMSContent.MMS_CONTENT_TYPE_AUDIO_MIDI, MMSSmilContent.SMIL_TYPE_AUDIO, 13));
		}
		if ((three & 4) > 0) {
			sMsg.addContent(getContent(3, "第三帧".getBytes("utf-8"), "three.txt", 
				MMSContent.MMS_CONTENT_TYPE_TEXT, MMSSmilContent.SMIL_TYPE_TEXT, 13));
		}
		return sMsg;
	}
	
	/**
	 * The MMSContent constant goes into contentType, while type takes the SMIL element kind from
	 * MMSSmilContent.
	 */
	private static MMSSmilContent getContent (int number, byte[] contentBytes, String contentId, int contentType, int type, int playTime)  {
		MMSSmilContent content = new MMSSmilContent();
		content .setNumber(number);
		content.setContent(contentBytes);
		content.setContentId(contentId);
		content.setPlayTime(playTime);
		content.setContentType(contentType);
		content.setType(type);
		return content;
	}
	
	/**
	 * Works like the helper in the other test clients: the buffer is sized by available() and
	 * filled with one read.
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
