/*
 * Serves the MMSService calls over RMI on the given port. send stamps a new id and default times
 * on each message, and runs an optional security check. It then builds the sender code from the
 * enterprise code, an optional pattern digit, an application number and a suffix, prefixes VAS_ID
 * and queues the message in the send buffer. sendEx wraps send and returns the id when the
 * buffer's add returns 0. receive answers only funcid 10, by draining the eid's messages from a
 * receive buffer, and recvByPatternFun fetches by pattern and funcid from a second buffer.
 */
package com.alteto.meip.mms.RMI;

import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.client.MMSException;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.mms.comm.CommManager;
import com.alteto.meip.mms.security.MessageSecurityManager;
import com.alteto.meip.mms.thread.ResourceThread;
import com.alteto.meip.util.log.TraceFactory;
import com.alteto.meip.util.net.rmi.RMIServer;

import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.util.Date;
import java.util.List;

public class RMIImpl extends RMIServer implements MMSService {

	private static String PN = "[RMIImpl] ";

    /**
     * 构造子
     * @param port int
     * @throws RemoteException
     */
    public RMIImpl(int port) throws RemoteException {
        // The object is bound under SERVICE_NAME, the name clients look up.
        super(port, MMSService.SERVICE_NAME);
        TraceFactory.getTrace().trace(PN + "RMI banded [" + port + "] susessful!", 2);

    }

    /**
     * 服务端输入门户，发送请求
     * @param msg MMSMessage
     * @throws MMSException
     * @return int
     */
    public int send(MMSMessage msg) throws MMSException{
        if (msg == null)
            throw new MMSException("the msg is null");
        // Every call assigns a fresh id, replacing any id the caller set; the same id becomes
        // msgId below.
        String id = MMSUtil.buildMessageId();

        msg.setId(id);
        // Missing submit and send times default to the current time; values set by the caller are
        // kept.
        if(msg.getSubmitTime()==null){
        	msg.setSubmitTime(new Date());
        }
        if(msg.getTime()==null){
          	msg.setTime(new Date());
        }


        // The check runs only when business/security_control is true (default false); a
        // SecurityException is rethrown as MMSException with its code and description.
        if (Main.getCfg().getBoolean("business/security_control", false)) {
            try {
                MessageSecurityManager.getInstance().checkSend(getClientAddr(),msg);
            } catch (com.alteto.meip.mms.security.SecurityException se) {
                throw new MMSException(se.getECode(), se.getDesc());
            }
        }

        //计算发送哪个端口号
    	String fromCode = getFromCode(msg);
        msg.setFromCode(fromCode);
        if(msg.getFromCode()==null){
        	msg.setFromCode(CommManager.mm7Manager.VAS_ID);
        }else{
				msg.setFromCode(CommManager.mm7Manager.VAS_ID + msg.
						getFromCode());
		}

		msg.setMsgId(id);
		TraceFactory.getTrace()
				.trace(PN + "[send()]彩信后台服务端收到一条彩信,正要加入预处理发送缓冲区",
					   1);
		TraceFactory.getTrace()
				.trace(PN + "[send()]彩信msg.getId():" + msg.getId(),
					   1);
		TraceFactory.getTrace()
				.trace(PN + "[send()]彩信msg.getFromCode():" + msg.getFromCode(),
					   1);
		TraceFactory.getTrace()
				.trace(PN + "[send()]彩信msg.getSubject():" + msg.getSubject(),
					   1);
		TraceFactory.getTrace()
				.trace(PN + "[send()]彩信msg.getAllReceiver():" +
					   msg.getAllReceiver(), 1);
		TraceFactory.getTrace()
				.trace(PN + "[send()]彩信msg.getContentCollection().size():" +
					   msg.getContentCollection().size(), 1);


        // The buffer's return value goes straight to the client; sendEx treats 0 as accepted.
        return BufferManager.getInstance().getSendBuffer().add(msg);

    }

    /**
     * 服务器端发送消息，返回消息的ID
     * @param msg MMSMessage
     * @return String
     * @throws MMSException
     */
    public String sendEx(MMSMessage msg) throws MMSException{
        if (this.send(msg) == 0)
            return msg.getId();
        return null;
    }

    public MMSMessage[] receive(String eid, int funcid, String reserve) throws
            RemoteException, MMSException {
        // funcid must be positive; getReceive answers only 10, so other positive values return
        // null.
        if (funcid <= 0) {
            throw new MMSException("请设置正确的funcid,funcid不能小于0或等于0");
        }
        return getReceive(eid, funcid, reserve);
    }

    /**
     * 根据模式和功能号接收消息
     * @param eid String 需要接收消息的企业ID
     * @param patternid String 模式
     * @param funcid int 功能号
     * @return MMSMessage[] 返回消息
     * @throws RemoteException
     * @throws MMSException
     */
    public MMSMessage[] recvByPatternFun(String eid, String patternid, int funcid) throws
            RemoteException, MMSException {
        if (funcid <= 0) {
            throw new MMSException("请设置正确的funcid,funcid不能小于0或等于0");
        }
        TraceFactory.getTrace().trace(PN + "recvByPatternFun(String eid, String patternid,int funcid)客户端上行请求", 2);
        // funcid is passed to the buffer as a decimal string, e.g. 10 becomes "10".
        return BufferManager.getInstance().getReceiveBufferForPattern().
                fetchByPatternFun(patternid, String.valueOf(funcid));
    }

    private static String getAreaNumber(int num) {
        int areaLength = Main.getCfg().getInt("iams/area_number_length", 2);
        return getFixLongText(num, areaLength, '0');
    }

    private static String getSystemNumber(int num) {
        int sysNumberLength = Main.getCfg().getInt("iams/sys_number_length", 2);
        return getFixLongText(num, sysNumberLength, '0');
    }

    /**
     * Left-pads with fix and never truncates: 7 with length 2 gives "07", while 12345 with length
     * 2 stays "12345".
     */
    private static String getFixLongText(int number, int length, char fix) {
        StringBuffer sb = new StringBuffer(length);
        sb.append(number);
        while (sb.length() < length) {
            sb.insert(0, fix);
        }
        return sb.toString();
    }

    /**
	 * 获取构架后的FromCode
	 * @param msg MMSMessage
	 * @throws MMSException
	 * @return String
	 */
	private static String getFromCode(MMSMessage msg) throws MMSException {
		String fromCode = "";
        String eid = msg.getSender().getEid();
        if(eid!=null&&!eid.equals("")){

            String ecode = (String) ResourceThread.getEidToEcodeHash().get(eid);
            if(ecode != null && !ecode.equals("")){
                // The enterprise code is parsed as an int and padded to
                // business/ecode_number_length (default 5): "42" becomes "00042".
                ecode = getFixLongText(Integer.parseInt(ecode), Main.getCfg().getInt(
                        "business/ecode_number_length", 5), '0');
                int funcid = msg.getSender().getFuncid();
                String appNumber = "";
                // When application numbers are on (the default), funcid 0 is rejected, and a
                // funcid with no mapping falls back to business/default_application_number ("99").
                if (Main.getCfg().getBoolean("business/use_application_number", true)) {
                    if (funcid == 0)
                        throw new MMSException("消息对象需要设置发送功能号,funcid.");

                    appNumber = (String) ResourceThread.getFuncidToAppNumberHash().get(
                        String.valueOf(funcid));
                    if (appNumber == null || appNumber.equals("")){
                       appNumber = Main.getCfg().get(
                            "business/default_application_number", "99");
                    }
                }
                String pattern = "";
                // The pattern digit is added only when business/isABCPattern is true.
                if(Main.getCfg().getBoolean("business/isABCPattern", false))
                    pattern = String.valueOf(msg.getSender().getPatterned());
                if (msg.getSender().getSuffix() != null && !msg.getSender().equals(""))
                    fromCode = ecode + pattern + appNumber + msg.getSender().getSuffix();
                else {
                    // With ecode "00042", no pattern, appNumber "99" and no suffix, fromCode is
                    // "0004299"; send then puts VAS_ID in front.
                    fromCode = ecode + pattern + appNumber;
                }

            }
            else throw new MMSException("企业不存在");

        }else
        	throw new MMSException("企业ID不能为空");

		return fromCode;
	}

    private MMSMessage[] getReceive(String eid, int funcid, String reserve) {
        MMSMessage[] msgs = null;
        // Only funcid 10 reads a buffer; all other values leave msgs null.
        switch (funcid) {
            case 10:
                msgs = listToMsgArray(BufferManager.getInstance().
                                      getRecieve2Buffer().fetchAll(eid));
                break;
            default:
                break;
        }
        return msgs;
    }

    /**
     * 队列数组转为消息数组
     * @param lt List
     * @return MMSMessage[]
     */
    private MMSMessage[] listToMsgArray(List lt) {
        // An empty list gives null, not an empty array, so callers receive null when nothing is
        // waiting.
        if (lt.size() <= 0)
            return null;

        MMSMessage[] msgs = new MMSMessage[lt.size()];
        for (int i = 0; i < lt.size(); i++) {
            msgs[i] = (MMSMessage) lt.get(i);
        }
        return msgs;
    }

    private String getClientAddr() {
        String addr = null;
        try {
            // Outside an active remote call, getClientHost throws ServerNotActiveException, and
            // the security check then receives a null address.
            addr = getClientHost();
        } catch (ServerNotActiveException e) {
        }
        return addr;
    }



    public static void main(String[] arg) {
    }
}
