/*
 * Runs a polling loop that takes pending MMS messages from CommManager, converts each one to an
 * MM7 submit request, sends it, and files the result back with CommManager. A send that returns a
 * response ID stores a content-free copy of the message in the wait-for-report buffer, keyed by
 * the new message ID. A failed send stores the message in the failed-send buffer under the ID it
 * had before sending. The send step takes its account identity, charging fields and gateway
 * configuration from the Mm7Manager, so setManager must be called before the thread starts.
 */
package com.alteto.meip.mms.comm.mm7;

import com.cmcc.mm7.vasp.message.MM7RSRes;
import com.cmcc.mm7.vasp.message.MM7SubmitReq;
import com.cmcc.mm7.vasp.message.MM7SubmitRes;
import com.cmcc.mm7.vasp.service.MM7Sender;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.comm.CommManager;
import com.alteto.meip.util.lang.ThreadBase;
import com.alteto.meip.util.log.TraceFactory;

public class CommSendThread extends ThreadBase {

    private static String PN = "[CommSendThread] ";
    
    /**
     * Supplies the VAS and VASP IDs, service code, charged party fields and MM7 configuration read
     * in send. It stays null until setManager is called.
     */
    private Mm7Manager manager = null;
    
    /**
     * Milliseconds to pause after each loop pass, whether or not a message was found. The default
     * is 100.
     */
    private int timeToSleep = 100;
	
    /**
     * 默认构造函数。
     */
    public CommSendThread() {
        super();
    }
    
    public void run() {
	    // Each pass handles at most one message, then sleeps. The loop ends only when isStop()
	    // reports true.
	    while (! isStop()) {
	        //得到要下发的消息。
	        try {
    	        // A null result means nothing is queued, and the pass goes straight to the sleep.
    	        MMSMessage sendMsg = this.getSendMessage();
                
    	        if (sendMsg != null) {
    	            TraceFactory.getTrace().trace(PN+"sendMsg.size()="+sendMsg.size(), 2);
    	        }

    	        if (sendMsg != null) {
                    if (sendMsg.getToList() != null)
                        TraceFactory.getTrace().trace(PN+"sendMsg.getToList().size()="+sendMsg.getToList().size(), 2);
        	        //将该消息转换为MM7SubmitReq对象。
                    MM7SubmitReq submit = Mm7Util.changeToMM7SubmitReq(sendMsg);
        	          
        	        if (submit != null) {
        	            TraceFactory.getTrace().trace(PN+"sendMsg.getMsgId()="+sendMsg.getMsgId());
           	            
           	            long begintime = System.currentTimeMillis();
        	            
        	            MM7SubmitRes submitRes = send( submit );
        	            
        	            // send clears the request's transaction ID on some failures and returns
        	            // null on all of them. In either case the message goes to the failed
        	            // buffer under its pre-send ID.
        	            if (submit.getTransactionID() == null || submitRes == null) {
        	                this.addToFailedSendSaveBuffer( sendMsg.getMsgId(), sendMsg );
           	            } else {
           	                // When the gateway returns the literal ID "MessageID001", a local ID
           	                // is built instead. It is the last digit of the current time in
           	                // milliseconds followed by the transaction ID minus its first
           	                // character. For example, a time ending in 7 and transaction "T12345"
           	                // give "712345".
           	                if (submitRes.getMessageID().equalsIgnoreCase("MessageID001")) {
           	                    sendMsg.setMsgId( (System.currentTimeMillis() % 10)+ submit.getTransactionID().substring(1) );
           	                }
           	                else {
           	                    sendMsg.setMsgId( submitRes.getMessageID() );
           	                }
           	                // The copy kept for report matching has its content cleared. Because
           	                // msgId was replaced above, the buffer key is the new ID rather than
           	                // the original.
           	                MMSMessage msgToAdd = null;
           	                try {
           	                    msgToAdd = (MMSMessage)sendMsg.clone();
           	                    msgToAdd.clearContent();
           	                } catch (CloneNotSupportedException cnse) {
           	                    TraceFactory.getTrace().trace(PN+"[run()]发送线程,复制msg消息时出现异常", 1);
           	                    TraceFactory.getTrace().trace( cnse, 1);
           	                }
           	                if (msgToAdd.getToList() != null)
           	                    TraceFactory.getTrace().trace(PN+"msgToAdd.getToList().size()="+msgToAdd.getToList().size(), 2);
    	        	        TraceFactory.getTrace().trace(PN+"msgToAdd.getMsgId()="+msgToAdd.getMsgId(), 2);
        	                this.addToWaitForReportBuffer( msgToAdd.getMsgId(), msgToAdd );
           	            }
    	                TraceFactory.getTrace().trace(PN+"耗时："+(System.currentTimeMillis()-begintime), 2);
        	        }
    	        }
    		} catch (Exception e) {
    			// Catching every exception here lets the loop continue to the next pass instead of
    			// ending the thread.
    			e.printStackTrace();
                TraceFactory.getTrace().trace(PN+"[run()]发送线程处理时出现异常,具体问题请参考其他异常情况,此处代码作用仅在于防止"
                    +"发送线程抛出不明异常时不至于down掉", 1 );
                TraceFactory.getTrace().trace( e, 1 );
    		}
    		
    		// An interrupt during the pause is only logged and does not stop the loop.
    		try {
    	        sleep(timeToSleep);
		    } catch (java.lang.InterruptedException ie) {
		        TraceFactory.getTrace().trace(PN+"[run()]发送线程休眠时出现异常", 1 );
			    TraceFactory.getTrace().trace( ie, 1 );
		    }

        }
	    
	    //记录一条日志。
        TraceFactory.getTrace().trace(PN+"thread stop ok,线程"+PN+"正常结束.", 2);
    }
    
    /**
     * 取待发送的消息。
     *
     */
    private MMSMessage getSendMessage() {
        return CommManager.getSendMessage();
    }
    
    private void addToWaitForReportBuffer(String msgId, MMSMessage msg) {
        CommManager.addToWaitForReportBuffer(msgId, msg);
    }
    
    private void addToFailedSendSaveBuffer(String msgId, MMSMessage msg) {
        CommManager.addToFailedSendSaveBuffer(msgId, msg);
    }
    
    /**
     * 终止线程运行的时候，调用的方法。
     *
     */
    public static void onTerminal() {
        
    }
    
    /**
     * 发送MM7SubmitReq
     * @param submit MM7SubmitReq
     * @return 返回远程服务器的响应信息
     */
    public MM7SubmitRes send( MM7SubmitReq submit ) {
        // The request is stamped with the account identity from the manager. Any values set during
        // conversion are overwritten.
        submit.setVASID( getManager().VAS_ID  );
        submit.setVASPID( getManager().VASP_ID );
        // A request carrying a linked ID uses the fixed service code "10001", and all other
        // requests use the configured one. Both branches set the same charged party ID.
        if (submit.getLinkedID() != null) {
            submit.setServiceCode("10001");
            submit.setChargedPartyID(getManager().ChargedPartyID);
        }
        else {
            submit.setServiceCode(getManager().Service_Code);
            submit.setChargedPartyID(getManager().ChargedPartyID);
        }
        
        submit.setChargedParty( getManager().ChargedParty ); 
        // Asks the gateway for a delivery report on every submission.
        submit.setDeliveryReport(true); 
       
        //如果发送失败重发3次
        try 
        {
             // A new sender is built from the manager's configuration on each call.
             MM7Sender mm7Sender = new MM7Sender(getManager().getMm7Config());
      
             // Only the retriable status codes below let the loop go on to the next attempt. Every
             // other outcome returns from inside the loop.
             for(int i = 0; i < 3; i ++) {
                 MM7RSRes rsRes = mm7Sender.send(submit);
                 // Status 1000 is treated as accepted.
                 if (rsRes.getStatusCode() == 1000) {
                     // An accepted response that is not an MM7SubmitRes clears the transaction ID
                     // and returns null.
                     if (rsRes instanceof MM7SubmitRes) {
                         MM7SubmitRes submitRes = (MM7SubmitRes)rsRes;
                         
                         TraceFactory.getTrace().trace(PN+"彩信发送成功!! Title："
                             +submit.getSubject(), 2);

                         TraceFactory.getTrace().trace(PN+"submitRes.getMessageID():"+submitRes.getMessageID(),
                             1);
                         TraceFactory.getTrace().trace(PN+"submitRes.getTransactionID():"+submitRes.getTransactionID(),
                             1);
                         TraceFactory.getTrace().trace(PN+"submitRes.getStatusCode():"+submitRes.getStatusCode(),
                             1);
                         TraceFactory.getTrace().trace(PN+"submitRes.getStatusText():"+submitRes.getStatusText(),
                             1);
                         TraceFactory.getTrace().trace(PN+"submitRes.getStatusDetail():"+submitRes.getStatusDetail(),
                             1);
                         TraceFactory.getTrace().trace(PN+"submitRes.getMM7Version():"+submitRes.getMM7Version(),
                             1);
                         return submitRes;
                     } else {
                          //记信息以备查
                          submit.setTransactionID( null );
                          TraceFactory.getTrace().trace(PN+"彩信发送失败：不正确消息！ rsRes.statuscode="+rsRes.getStatusCode()
                              +";rsRes.statusText="+rsRes.getStatusText()+".发送后的返回消息不是MM7SubmitRes类型的消息",
                              8);
                          return null;
                     }
                 } else if (rsRes.getStatusCode() == 4005 || rsRes.getStatusCode() == -102
                     || rsRes.getStatusCode() == -115 || rsRes.getStatusCode() == -100
                     || rsRes.getStatusCode() == 4007 || rsRes.getStatusCode() == 2002) {
                      //记信息以备重发
                    TraceFactory.getTrace().trace("彩信发送失败： rsRes.statuscode="
                        +rsRes.getStatusCode()+";rsRes.statusText="
                        +rsRes.getStatusText(), 8);
                    // These codes are logged and retried. After the third such response the loop
                    // ends and the method returns null.
                    TraceFactory.getTrace().trace("重发"+(i+1)+":"+submit.getSubject(), 2);
                 } else if (rsRes.getStatusCode() == -113 || rsRes.getStatusCode() == 2001
                     || rsRes.getStatusCode() == -104) {
                      //记信息以备查
                      TraceFactory.getTrace().trace("彩信发送失败：无法发送该彩信！ rsRes.statuscode="+rsRes.getStatusCode()
                          +";rsRes.statusText="+rsRes.getStatusText(), 8);
                      // These codes stop sending at once but leave the transaction ID set. run
                      // still files the message as failed because the response is null.
                      return null;
                 }else{
                     //记录信息以备查。
                     submit.setTransactionID( null );
                     TraceFactory.getTrace().trace("彩信发送失败：不正确消息！ rsRes.statuscode="+rsRes.getStatusCode()
                         +";rsRes.statusText="+rsRes.getStatusText(), 8);
                     // Any unlisted status code clears the transaction ID and gives up without
                     // retrying.
                     return null;
                 } 
             }
        }
        catch( Exception e ) {
            //记信息以备重发
            submit.setTransactionID( null );
            // An exception from building the sender or from any attempt ends all attempts. The
            // transaction ID is cleared first.
            TraceFactory.getTrace().trace(PN+"彩信发送失败：不正确消息！ e:"+e.getStackTrace(), 8);
            TraceFactory.getTrace().trace( e, 8);
            return null;
        }
        // Reached only after three retriable failures.
        return null;
    }

    public Mm7Manager getManager() {
        return manager;
    }
    
    public void setManager(Mm7Manager manager) {
        this.manager = manager;
    }
    
    /**
     * A new value takes effect from the next sleep in run.
     */
    public void setTimeToSleep(int tts) {
        this.timeToSleep = tts;
    }
    
    public int getTimeToSleep() {
        return this.timeToSleep;
    }

}
