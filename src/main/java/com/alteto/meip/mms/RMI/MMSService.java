package com.alteto.meip.mms.RMI;

import com.alteto.meip.mms.client.MMSException;
import com.alteto.meip.mms.client.MMSMessage;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface clients use to submit and fetch MMS messages.
 */
public interface  MMSService
    extends Remote
{

    /**
     * RMIImpl passes this name to RMIServer when it binds.
     */
    public final static String SERVICE_NAME="MMSService";

    /**
	 * 发送消息
	 * @param msg MMSMessage
	 * @return int 返回发送结果 0表示已经放入发送队列
	 */
	public int send(MMSMessage msg)
        throws RemoteException,MMSException;

    /**
	 * 发送消息
	 * @param msg MMSMessage
	 * @return String 返回消息ID
	 */
	public String sendEx(MMSMessage msg)
        throws RemoteException,MMSException;

    /**
	 * 接收消息
	 * @param eid String 需要接收消息的企业ID
	 * @param funcid int 功能号
	 * @param reserve String
	 * @return MMSMessage[] 返回消息
	 */
	public MMSMessage[] receive(String eid, int funcid, String reserve)
		throws RemoteException,MMSException;

    /**
     * 根据模式和功能号接收消息
     * @param eid String 需要接收消息的企业ID
     * @param patternid String 模式
     * @param funcid int 功能号
     * @return MMSMessage[] 返回消息
     * @throws RemoteException
     * @throws MMSException
     */
    public MMSMessage[] recvByPatternFun(String eid, String patternid, int funcid)
        throws RemoteException, MMSException;

  }
