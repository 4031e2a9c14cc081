/*
 * Synchronizes an in-memory table of per-enterprise sending limits with the E_MMS_CONTROL table.
 * synchronizeEnpFlux reads all undeleted rows into beans keyed by eid, then merges them while
 * holding the caller's Hashtable lock. The merge drops entries no longer in the database, copies
 * the limit unit and number into existing beans, adds new ones, and writes send counters back for
 * beans flagged as changed. The returned shallow clone shares its beans with the caller's table.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.beans.EnpMmsControlBean;
import com.alteto.meip.util.log.TraceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ESendControlDB
{
    private static final String PN = "[ESendControlDB] ";

    /**
     * Expects hash to map String eids to EnpMmsControlBean and returns null for a null hash. On
     * any error it logs the error and still returns a clone of hash in whatever state the merge
     * reached.
     */
    public static Hashtable synchronizeEnpFlux(Hashtable hash) {
        if (hash == null) return null;
        Connection _conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = "SELECT * FROM E_MMS_CONTROL WHERE (DELETE_FLAG=0 OR DELETE_FLAG IS NULL)";
        String updatesql = "UPDATE E_MMS_CONTROL SET E_SEND_COUNT=?, E_COUNT_TIME=? WHERE EID=?";
        try{
            _conn =  DatabaseManager.getConnection();
            ps = _conn.prepareStatement(sql);
            ps.setFetchSize(100);
            Hashtable temHash = new Hashtable();
            if(ps.execute() ){
                rs = ps.getResultSet();
                while(rs.next()){
                    String _eid = rs.getString("eid");
                    if (_eid != null && _eid.trim().length() != 0) {
                        EnpMmsControlBean emcb = new EnpMmsControlBean();
                        emcb.eid = _eid;
                        emcb.e_normal_limit = rs.getInt("e_normal_limit");
                        emcb.e_ad_limit = rs.getInt("e_ad_limit");
                        emcb.e_2_limit = rs.getInt("e_2_limit");
                        emcb.e_limit_num = rs.getInt("e_limit_num");
                        emcb.e_limit_unit = rs.getInt("e_limit_unit");
                        emcb.e_send_count = rs.getInt("e_send_count");
                        Timestamp countTime = rs.getTimestamp("e_count_time");

                        // A missing count time becomes the current time minus ten years, so every
                        // bean read here has a non-null e_count_time.
                        emcb.e_count_time = java.util.Calendar.getInstance();
                        if (countTime != null) emcb.e_count_time.setTimeInMillis(countTime.getTime());
                        else  emcb.e_count_time.add(Calendar.YEAR, - 10);

                       temHash.put(_eid, emcb);
                   }
                }
                rs.close();
                rs = null;
            }

            //关闭游标，才能再次查询
            ps.close();
            ps = null;
            //更新到EnpFlux中
            if (temHash != null && temHash.size() > 0) {
                List changeEnpList = new ArrayList();
                // Hashtable methods lock the table itself, so other threads calling them wait
                // until the merge and the write-back finish.
                synchronized(hash)   {
                    Enumeration oldKeys = hash.keys();
                    while(oldKeys.hasMoreElements()) {
                        String _eid = (String)oldKeys.nextElement();
                        if (_eid == null || _eid.trim().length() == 0) continue;

                        // An eid missing from the query result is dropped from the caller's table,
                        // whether its row was deleted or flagged.
                        if(!temHash.containsKey(_eid)) {
                            hash.remove(_eid);
                            continue;
                        }

                        EnpMmsControlBean oldemb = (EnpMmsControlBean) hash.get(_eid);
                        EnpMmsControlBean newemb = (EnpMmsControlBean) temHash.get(_eid);
                        if (newemb.e_count_time == null) {
                            newemb.e_count_time = Calendar.getInstance();
                            newemb.e_count_time.add(Calendar.YEAR, - 10);
                        }
                        if (oldemb.e_count_time == null) {
                            oldemb.e_count_time =Calendar.getInstance();
                            oldemb.e_count_time.add(Calendar.YEAR, - 10);
                        }

                        // A shrinking nonzero unit resets the counter: old unit 3 and new unit 1
                        // give e_send_count 0 and dataChanged true. A new unit of 0, or one that
                        // is not smaller, leaves the count as it is.
                        if (newemb.e_limit_unit != 0 && newemb.e_limit_unit < oldemb.e_limit_unit) {
                            oldemb.dataChanged = true;
                            oldemb.e_send_count = 0;
                        }
                        // Only the unit and number are copied; the other limits of an existing
                        // bean keep their old values.
                        oldemb.e_limit_unit = newemb.e_limit_unit;
                        oldemb.e_limit_num = newemb.e_limit_num;

                        // dataChanged is not cleared here, so a bean is written back on every run
                        // while its flag stays true.
                        if (oldemb.dataChanged)changeEnpList.add(_eid);
                    }
                    Enumeration newKeys = temHash.keys();
                    while(newKeys.hasMoreElements()) {
                        String _eid = (String)newKeys.nextElement();
                        if(!hash.containsKey(_eid)) hash.put(_eid, temHash.get(_eid));
                    }
                    // Each changed eid has its in-memory send count and count time written back by
                    // a separate UPDATE on the same connection.
                    ps = _conn.prepareStatement(updatesql);
                    for (int k = 0; changeEnpList != null && k < changeEnpList.size(); k++) {
                        EnpMmsControlBean temEmb = (EnpMmsControlBean) hash.get(changeEnpList.get(k));
                        ps.setLong(1, temEmb.e_send_count );
                        ps.setTimestamp(2, new Timestamp(temEmb.e_count_time.getTimeInMillis()));
                        ps.setString(3, (String) changeEnpList.get(k));

                        ps.executeUpdate();
                    }
                }
            }

            TraceFactory.getTrace().trace(PN + "synchronizeEnpFlux num: " + hash.size(), 1);
        }catch (Exception exp)   {
            TraceFactory.getTrace().trace(PN + "synchronizeEnpFlux.e: " + exp, 8);
            TraceFactory.getTrace().trace(exp, 8);
        }finally{
            try{
                if (rs!=null) rs.close();
                if (ps!=null) ps.close();
                if (_conn!=null) _conn.close();
                rs = null;
                ps = null;
                _conn = null;
            } catch (Exception e){}
        }

        // The clone is shallow, so its keys and beans are the same objects as in hash.
        return (Hashtable) hash.clone();
    }
}
