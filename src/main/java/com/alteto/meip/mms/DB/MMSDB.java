/*
 * Stores an outgoing MMS message header in the table named by MMSUtil.getTableName("MMSS_") and
 * looks up the stored sender uid of a message. append opens its own connection with auto-commit
 * off and inserts the header row. It then hands that connection and the content collection to
 * MMSCDB.append and commits only after both return. findMMSSenderID runs a single parameterized
 * select on a separate connection. Both methods log failures through TraceFactory at level 8 and
 * rethrow them unchanged.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.util.log.TraceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class MMSDB {
	private static String PN = "[MMSDB] ";
	
	/**
	 * 功能描述：   插入一条信息到彩信主表。
	 *        
	 * 输入参数：   MMSMessage mMessage	彩信信息对象

	 */
	public static void append(MMSMessage mMessage) throws Exception {
		// A null message is ignored: no connection is opened and nothing is written.
		if (mMessage==null)
			return;
		final String tblName = MMSUtil.getTableName("MMSS_");
		Connection conn = null;
		PreparedStatement pres = null;
		// Cleared only after commit succeeds, so an exception or Error from either insert or from
		// the commit itself makes finally roll back.
		boolean rollback = true;
		try{
			StringBuffer val = new StringBuffer();
            val.append( "INSERT INTO "); 
            val.append( tblName );       
            val.append( " \r\n" );
            val.append( "\t(FMMSS_ID,FEID,FUID,FPRIORITY,FSUBMIT_TIME, \t\t\t\t\r\n");
            val.append( "\t FSCOUNT,FFROM_CODE,FTYPE,FSUBJECT,FPRESENTATIONID, \t\t\r\n");
            val.append( "\t FDELETE_FLAG)\t\t\t\t\t\t\t\t\t\t\t\t\r\n");
            val.append( "VALUES( ?,?,?,?,?,\t\t\t\t\t\t\t\t\t\t\t\t\r\n");
            val.append( "\t\t?,?,?,?,?,\t\t\t\t\t\t\t\t\t\t\t\t\r\n");
            val.append( "\t\t?)\t\t\t\t\t\t\t\t\t\t\t\t\t\t\r\n");

			conn = DatabaseManager.getConnection();
			// With auto-commit off, the header and content inserts stay pending until the single
			// commit below.
			conn.setAutoCommit(false);
			pres = conn.prepareStatement(val.toString());
			// k walks the placeholders in column-list order, so adding or moving a column needs
			// the same change in the SQL and in this sequence.
			int k = 1;
			pres.setString(k++, mMessage.getId()); 				//FMMSS_ID
			pres.setString(k++, mMessage.getSender().getEid());	//FEID
			pres.setString(k++, mMessage.getSender().getUid());	//FUID
			pres.setInt(k++, mMessage.getPriority());		//FPRIORITY
			pres.setTimestamp(k++, new Timestamp(mMessage.getSubmitTime().getTime())); //FSUBMIT_TIME
			// FSCOUNT is the total number of to, cc and bcc recipients, and a null list counts as
			// zero; for example 2 to, 1 cc and a null bcc give 3.
			int count = 0;
			if (mMessage.getToList()!=null)
				count += mMessage.getToList().size();///FSCOUNT
			if (mMessage.getCcList()!=null)
				count += mMessage.getCcList().size();
			if (mMessage.getBccList()!=null)
				count += mMessage.getBccList().size();			
			pres.setInt(k++, count);
			pres.setString(k++, mMessage.getFromCode()); 		///FFROM_CODE
			pres.setInt(k++, mMessage.getContentType());		//FTYPE
			pres.setString(k++, mMessage.getSubject());			//FSUBJECT
			pres.setString(k++, mMessage.getPresentationId());	//FPRESENTATIONID
			pres.setInt(k++, 0);//FDELETE_FLAG	
					
			pres.execute();
			// Runs before commit on the same connection, so a failure here also rolls back the
			// header row just inserted.
			MMSCDB.append(mMessage.getContentCollection(), mMessage.getId(), conn);
			conn.commit();
			rollback = false;
		}catch( SQLException ex ){
			TraceFactory.getTrace().trace( PN+"[append] insertSendMMS.e: "+ ex 
	                + ", ecode: " + ex.getErrorCode()	+ ", estat: "+ ex.getSQLState(), 8 );
			TraceFactory.getTrace().trace(ex, 8 );
			throw ex;
		}catch( Exception ex ){
			TraceFactory.getTrace().trace( PN+"[append] insertSendMMS status.e: "+ ex, 8 );
			TraceFactory.getTrace().trace(ex, 8 );
			throw ex;
		}catch( Error err ){
			TraceFactory.getTrace().trace( PN+"[append] insertSendMMS status.e: "+ err, 8 );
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
	
	public static String findMMSSenderID( String mmsID ) throws Exception{
		// A null or empty id returns null without touching the database.
		if(mmsID == null || mmsID.equals("")) return null;
		String tblName = MMSUtil.getTableName("MMSS_");
		final String PN2 = "[findMMSSenderID] ";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			TraceFactory.getTrace().trace(PN + "[findMMSSenderID]在彩信主表中查询某彩信id的彩信发送者", 1 );
            String sql = "";
            
            sql  = "select fuid from "+ tblName;
            sql += " where fmmss_id=?";
                        
            conn = DatabaseManager.getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, mmsID);
            rs = stmt.executeQuery();
            
            // Only the first matching row is read; a null uid is returned as null, otherwise
            // surrounding spaces are trimmed.
            if( rs.next() ){	
            		String uid = rs.getString(1);
            		return uid==null?uid:uid.trim();
            }
		}catch(SQLException e){
			TraceFactory.getTrace().trace( PN +PN2+ "SQLException.e: "+e
	                + ", ecode: " + e.getErrorCode()	+ ", estat: "+ e.getSQLState(), 8 );
			TraceFactory.getTrace().trace(e, 8 );
			throw e;			
		}catch (Exception e) {
			TraceFactory.getTrace().trace( PN +PN2+ "Exception.e: "+e, 8 );
			TraceFactory.getTrace().trace(e, 8 );
			throw e;
		}catch (Error err) {
			TraceFactory.getTrace().trace( PN +PN2+ "Error.e: "+err, 8 );
			throw err;
		}finally{
			try{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if(conn != null)
					conn.close();
			}catch (Exception e){
				// Close failures are logged, not thrown, so they never replace the query result or
				// the exception already in flight.
				TraceFactory.getTrace().trace( PN +"[findMMSSenderID][finally] Exception.e: "+e, 8 );
			}
		}
		// Reached only when no row matches the id.
		return null;		
	}
	
}
