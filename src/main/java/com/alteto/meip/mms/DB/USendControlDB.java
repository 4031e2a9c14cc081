/*
 * Syncs a caller-owned Hashtable of UserMmsControlBean, keyed "uid|#|eid", with the active rows of
 * U_MMS_CONTROL. The method first reads the usable rows into a temporary table. Then, while
 * holding a lock on the caller's table, it drops users that are gone and updates the limit
 * settings of the rest. It also adds new users and writes the send count and count time back for
 * beans flagged as changed. Errors are logged, not thrown, and a shallow copy of the merged table
 * is returned.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.beans.UserMmsControlBean;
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

public class USendControlDB {
  private final static String PN = "[USendControlDB] ";

  /**
   * 将hash同数据库中的用户彩信发送控制数据同步，发送数量有变动的写回数据库
   * @param hash Hashtable Key: UID|#|EID, Value: UserMmsControlBean
   * @return Hashtable hash的副本
   */
  public static Hashtable synchronizeUserFlux(Hashtable hash) {
    if (hash == null) return null;
    Connection _conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    // Only rows with DELETE_FLAG 0 or null are read; users missing from this result are dropped
    // from the caller's table below.
    String sql = "SELECT * FROM U_MMS_CONTROL WHERE DELETE_FLAG=0 OR DELETE_FLAG IS NULL";
    String updatesql =
        "UPDATE U_MMS_CONTROL SET U_SEND_COUNT=?, U_COUNT_TIME=? WHERE EID=? AND UserID=?";
    try {
      _conn = DatabaseManager.getConnection();
      ps = _conn.prepareStatement(sql);
      ps.setFetchSize(100);
      Hashtable temHash = new Hashtable();
      if (ps.execute()) {
        rs = ps.getResultSet();
        String _eid = "", _uid = "";
        while (rs.next()) {
          // Rows with a blank eid or userid are skipped because they cannot form the "uid|#|eid"
          // key.
          _uid = ""; //reset
          _eid = rs.getString("eid");
          _uid = rs.getString("userid");
          if (_eid == null || _eid.trim().length() == 0 || _uid == null || _uid.trim().length() == 0)
            continue;

          // A limit unit of 0 keeps the user out of temHash entirely, so an already cached entry
          // for that user is removed in the merge.
          if (rs.getInt("u_limit_unit") == 0)
            continue;

          UserMmsControlBean umcb = new UserMmsControlBean();
          umcb.eid = _eid;
          umcb.uid = _uid;
          umcb.u_limit_num = rs.getInt("u_limit_num");
          umcb.u_limit_unit = rs.getInt("u_limit_unit");
          umcb.u_send_count = rs.getInt("u_send_count");
          Timestamp tt = rs.getTimestamp("u_count_time");
          // A missing count time is placed ten years in the past; otherwise the stored time is
          // copied exactly.
          umcb.u_count_time = Calendar.getInstance();
          if (tt != null)
            umcb.u_count_time.setTimeInMillis(tt.getTime());
          else
            umcb.u_count_time.add(Calendar.YEAR, -10);

          temHash.put(_uid + "|#|" + _eid, umcb);
        }
        rs.close();
        rs = null;
      }
      ps.close();
      ps = null;

      // When no usable row comes back, the caller's table is left unchanged rather than emptied.
      if (temHash != null && temHash.size() > 0) {
        List changeUserList = new ArrayList();
        synchronized (hash) {
          Enumeration em = hash.keys();
          while (em.hasMoreElements()) {
            String key = (String) em.nextElement();
            if (key == null || key.trim().length() == 0)
              continue;

            // Cached keys with no matching database row are dropped.
            if (! (temHash.containsKey(key))) {
              hash.remove(key);

            }
            else {
              UserMmsControlBean oldumb = (UserMmsControlBean) hash.get(key);
              UserMmsControlBean newumb = (UserMmsControlBean) temHash.get(key);
              if (newumb.u_count_time == null) {
                newumb.u_count_time = Calendar.getInstance();
                newumb.u_count_time.add(Calendar.YEAR, -10);
              }
              if (oldumb.u_count_time == null) {
                oldumb.u_count_time = Calendar.getInstance();
                oldumb.u_count_time.add(Calendar.YEAR, -10);
              }

              //清空计数
              if (newumb.u_limit_unit != 0 && newumb.u_limit_unit < oldumb.u_limit_unit) {
                oldumb.dataChanged = true;
                oldumb.u_send_count = 0;
              }

              // Limit settings always follow the database, while the cached send count and count
              // time are kept.
              oldumb.u_limit_unit = newumb.u_limit_unit;
              oldumb.u_limit_num = newumb.u_limit_num;

              // The flag is read as found, so beans marked changed before this call are also
              // written back.
              if (oldumb.dataChanged) {
                changeUserList.add(key);
              }
            }
          }

          //将未包含的Add进去
          Enumeration em1 = temHash.keys();
          while (em1.hasMoreElements()) {
            String key = (String) em1.nextElement();
            // New users enter with the fresh bean, including the send count read from the
            // database.
            if (! (hash.containsKey(key))) hash.put(key, temHash.get(key));
          }

          ps = _conn.prepareStatement(updatesql);
          for (int k = 0; changeUserList != null && k < changeUserList.size(); k++) {
            UserMmsControlBean temUsb = (UserMmsControlBean) hash.get(changeUserList.get(k));
            //分解ID
            String temEid = "", temUid = "";
            temEid = (String) changeUserList.get(k);
            // The key is split at the first "|#|": "u1|#|e9" gives uid "u1" and eid "e9".
            temUid = temEid.substring(0, temEid.indexOf("|#|"));
            temEid = temEid.substring(temEid.indexOf("|#|") + 3);

            ps.setInt(1, temUsb.u_send_count);
            ps.setTimestamp(2, new Timestamp(temUsb.u_count_time.getTimeInMillis()));
            ps.setString(3, temEid);
            ps.setString(4, temUid);
            ps.executeUpdate();
          }
        }

      }

      TraceFactory.getTrace().trace(PN + "synchronizeUserFlux num: " + hash.size(), 1);
    }
    catch (Exception exp) {
      TraceFactory.getTrace().trace(PN + "synchronizeUserFlux.e: " + exp, 8);
      TraceFactory.getTrace().trace(exp, 8);
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (ps != null)
          ps.close();
        if (_conn != null)
          _conn.close();
        rs = null;
        ps = null;
        _conn = null;
      }
      catch (Exception ex11) {
      }
    }
    // The shallow copy is returned even after an exception, so it holds whatever merge steps had
    // finished.
    return (Hashtable) hash.clone();

  }

}
