/*
 * Stores a received MMS message as one header row in the table named by
 * MMSUtil.getTableName("MMSR_"), together with its content rows written through MMSRCDB.append.
 * Both inserts run in one transaction on a connection this method opens with auto-commit off. Any
 * exception or Error leaves the rollback flag set, so finally rolls both inserts back. It then
 * restores auto-commit and closes the statement and connection.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.util.log.TraceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class MMSRDB {
	private static String PN = "[MMSRDB] ";

	/**
	 * 功能描述：   插入一条信息到彩信主表。
	 *        
	 * 输入参数：   MMSMessage mMessage	彩信信息对象

	 */
	public static void append(MMSMessage mMessage) throws Exception {
		// A null message is ignored without opening a connection.
		if (mMessage==null)
			return;
			
		String tblName = MMSUtil.getTableName("MMSR_");
		Connection conn = null;
		PreparedStatement pres = null;
		// Cleared only after commit succeeds, so a failure anywhere before it leads to a rollback.
		boolean rollback = true;
		try{
			StringBuffer val = new StringBuffer();
            val.append( "INSERT INTO "); 
            val.append( tblName );       
            val.append( " \r\n" );
            val.append( "(FMMSR_ID,FEID,FUID,FUP_NUM,FSUBMIT_TIME,FTYPE,FSUBJECT,FPRESENTATIONID,FDELETE_FLAG) \r\n");
            val.append( "VALUES(?,?,?,?,?,?,?,?,?) \r\n");
            
			conn = DatabaseManager.getConnection();
			conn.setAutoCommit(false);
			pres = conn.prepareStatement(val.toString());
			int k=1;
			pres.setString(k++, mMessage.getId()); 				//FMMSR_ID
			pres.setString(k++, mMessage.getSender().getEid());	//FEID
			pres.setString(k++, mMessage.getSender().getUid());	//FUID
			// The from code goes into FUP_NUM; unlike the outgoing header, this row has no
			// priority or recipient-count column.
			pres.setString(k++, mMessage.getFromCode());		//FUP_NUM
			pres.setTimestamp(k++, new Timestamp(mMessage.getSubmitTime().getTime())); //FSUBMIT_TIME			
			pres.setInt(k++, mMessage.getContentType());		//FTYPE
			pres.setString(k++, mMessage.getSubject());			//FSUBJECT
			pres.setString(k++, mMessage.getPresentationId());	//FPRESENTATIONID
			// Every new row starts with FDELETE_FLAG 0.
			pres.setInt(k++,0);//FDELETE_FLAG	
			pres.execute();
			
			// Passing conn makes MMSRCDB skip its own commit and close, so the content rows commit
			// or roll back together with the header on this connection.
			MMSRCDB.append(mMessage.getContentCollection(), mMessage.getId(), conn);
			conn.commit();
			rollback = false;
		}catch( SQLException ex ){
			TraceFactory.getTrace().trace( PN+"[append] insertReceiveMMS.e: "+ ex 
	                + ", ecode: " + ex.getErrorCode()	+ ", estat: "+ ex.getSQLState(), 8 );
			TraceFactory.getTrace().trace(ex, 8 );
			throw ex;
		}catch( Exception ex ){
			TraceFactory.getTrace().trace( PN+"[append] insertReceiveMMS status.e: "+ ex, 8 );
			TraceFactory.getTrace().trace(ex, 8 );
			throw ex;
		}catch( Error err ){
			TraceFactory.getTrace().trace( PN+"[append] insertReceiveMMS status.e: "+ err, 8 );
			throw err;
		}finally{
			// Each cleanup call has its own catch, so a null conn or pres (when getConnection
			// failed) or a failing close is swallowed and the original exception still propagates.
			if( rollback ){
				try{ conn.rollback(); }catch( Exception ex ){}
			}
			try{ conn.setAutoCommit(true); }catch( Exception ex ){}
			try{ pres.close(); }catch( Exception ex ){}
			try{ conn.close(); }catch( Exception ex ){}			
		}		
	}
}
