/*
 * Decides whether a message may be sent and counts accepted sends. synchronize reloads the
 * registered application systems and sensitive words, then syncs the enterprise and user quota
 * maps with the database under the instance lock. init calls it once, and onTerminal calls it
 * again to write back counts. checkSend runs its checks in turn (client address, receivers per
 * message, period quotas, sensitive words) and throws a SecurityException with a Define code at
 * the first failure. Only when every check passes are the receiver counts added to the enterprise
 * and user totals.
 */
package com.alteto.meip.mms.security;

import com.alteto.meip.mms.DB.AppSystemDB;
import com.alteto.meip.mms.DB.ESendControlDB;
import com.alteto.meip.mms.DB.SSTMMSDB;
import com.alteto.meip.mms.DB.SensitiveWordDB;
import com.alteto.meip.mms.DB.USendControlDB;
import com.alteto.meip.mms.beans.AppSystemBean;
import com.alteto.meip.mms.beans.EnpMmsControlBean;
import com.alteto.meip.mms.beans.SensitiveWordBean;
import com.alteto.meip.mms.beans.UserMmsControlBean;
import com.alteto.meip.mms.client.Define;
import com.alteto.meip.mms.client.MMSContent;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.util.log.TraceFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 消息鉴权: 应用系统地址、单次接收号码数、周期发送量和敏感字检查.
 * <li>数据来自 APPSYSTEM, E_MMS_CONTROL, U_MMS_CONTROL 和 SENSITIVE_WORD, 定时同步时写回变动的发送量.
 * <li>限额为0表示不限; 限额周期单位 0 日, 1 周, 2 月.
 */
public class MessageSecurityManager {

    private static String PN = "[MessageSecurityManager] ";

    /**
     * Created by init, which getInstance calls on first use; each init call replaces it.
     */
    private static MessageSecurityManager instance = null;

    /** sys_uid -> AppSystemBean */
    private Hashtable appSystems = new Hashtable();

    /** SensitiveWordBean */
    private List sensitiveWords = new ArrayList();

    /** eid -> EnpMmsControlBean */
    private Hashtable enpFlux = new Hashtable();

    /** uid|#|eid -> UserMmsControlBean */
    private Hashtable userFlux = new Hashtable();

    public static void init() {
        instance = new MessageSecurityManager();
        instance.synchronize();
    }

    public static void onTerminal() {
        if (instance != null) {
            instance.synchronize();
        }
    }

    public static MessageSecurityManager getInstance() {
        if (instance == null) {
            // First use also loads all data from the database through synchronize.
            init();
        }
        return instance;
    }

    /**
     * 与数据库同步鉴权数据, 写回变动的发送量
     */
    public void synchronize() {
        try {
            // A new Hashtable is filled and then assigned, so if the load throws, the previous map
            // stays in use.
            appSystems = AppSystemDB.synchronizeTheHash(new Hashtable());
            SensitiveWordDB.synchronizeSensitiveWord(sensitiveWords);
        } catch (Exception e) {
            // A load failure is logged and the quota sync below still runs.
            TraceFactory.getTrace().trace(PN + "同步鉴权数据出现异常: " + e, 8);
        }
        // Uses the same lock that checkSend holds, so counts do not change during a sync.
        synchronized (this) {
            ESendControlDB.synchronizeEnpFlux(enpFlux);
            USendControlDB.synchronizeUserFlux(userFlux);
        }
    }

    /**
     * 检查是否允许发送; 允许时把接收者数计入企业和用户的本周期发送量
     */
    public synchronized void checkSend(String clientAddr, MMSMessage msg) throws SecurityException {
        // The client address must equal the trimmed sysIp of some registered system.
        if (!isAppSystemAddr(clientAddr)) {
            throw new SecurityException(Define.SENDMSG_SECURITY, "应用系统地址[" + clientAddr + "]未登记");
        }
        String eid = msg.getSender().getEid();
        List receivers = msg.getAllReceiver();
        // The receiver count drives every limit; a null list counts as 0.
        int count = receivers == null ? 0 : receivers.size();

        // A null eid looks up the empty key; an enterprise or user without a control row faces no
        // limits.
        EnpMmsControlBean enp = (EnpMmsControlBean) enpFlux.get(eid == null ? "" : eid);
        if (enp != null) {
            // e_limit_num caps the receivers of one message; 0 means no cap.
            if (enp.e_limit_num > 0 && count > enp.e_limit_num) {
                throw new SecurityException(Define.SENDMSG_TO_LIMIT, "接收号码数超过限制" + enp.e_limit_num);
            }
            // When the stored time lies outside the current day, week or month, counting restarts;
            // dataChanged marks the row for write-back.
            if (!isSamePeriod(enp.e_count_time, enp.e_limit_unit)) {
                enp.e_send_count = 0;
                enp.e_count_time = Calendar.getInstance();
                enp.dataChanged = true;
            }
            // Example: with limit 1000, 990 already sent and 20 receivers, 1010 > 1000, so the
            // message is refused and the count stays 990.
            if (enp.e_normal_limit > 0 && enp.e_send_count + count > enp.e_normal_limit) {
                throw new SecurityException(Define.SENDMSG_MSG_LIMIT, "企业本周期发送量超过限额" + enp.e_normal_limit);
            }
        }
        // The key is uid, |#| and eid joined; a null eid becomes the text null here, unlike the
        // empty key used above.
        UserMmsControlBean user = (UserMmsControlBean) userFlux.get(msg.getSender().getUid() + "|#|" + eid);
        if (user != null) {
            // A period reset made here stays in effect even when a later check refuses the
            // message.
            if (!isSamePeriod(user.u_count_time, user.u_limit_unit)) {
                user.u_send_count = 0;
                user.u_count_time = Calendar.getInstance();
                user.dataChanged = true;
            }
            if (user.u_limit_num > 0 && user.u_send_count + count > user.u_limit_num) {
                throw new SecurityException(Define.SENDMSG_MSG_LIMIT, "用户本周期发送量超过限额" + user.u_limit_num);
            }
        }

        // A hit saves the message for review through SSTMMSDB and then refuses it; a failure to
        // save is only logged.
        String word = findSensitiveWord(eid, msg);
        if (word != null) {
            try {
                SSTMMSDB.append(msg);
            } catch (Exception e) {
                TraceFactory.getTrace().trace(PN + "含敏感字彩信保存审核失败: " + e, 8);
            }
            throw new SecurityException(Define.SENDMSG_SENSITIVE, "彩信含有敏感字[" + word + "]");
        }

        // Counts are added only after every check has passed, so a refused message uses no quota.
        if (enp != null) {
            enp.e_send_count += count;
            enp.dataChanged = true;
        }
        if (user != null) {
            user.u_send_count += count;
            user.dataChanged = true;
        }
    }

    private boolean isAppSystemAddr(String clientAddr) {
        Iterator it = appSystems.values().iterator();
        while (it.hasNext()) {
            String ip = ((AppSystemBean) it.next()).getSysIp();
            // Only sysIp is trimmed before the comparison; clientAddr must match exactly.
            if (ip != null && ip.trim().equals(clientAddr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 计数时间是否在当前周期(单位 0 日, 1 周, 2 月)内
     */
    private static boolean isSamePeriod(Calendar countTime, int unit) {
        // A missing time counts as a new period, which forces a reset.
        if (countTime == null) return false;
        Calendar now = Calendar.getInstance();
        if (unit == 1) {
            // Weeks are compared by week-year and week number, so days at the end of one year and
            // the start of the next share a week when the calendar puts them in the same week.
            return now.getWeekYear() == countTime.getWeekYear()
                    && now.get(Calendar.WEEK_OF_YEAR) == countTime.get(Calendar.WEEK_OF_YEAR);
        }
        // Other units compare the year first; unit 2 then compares the month, and any other unit,
        // including 0, compares the day of year.
        if (now.get(Calendar.YEAR) != countTime.get(Calendar.YEAR)) return false;
        if (unit == 2) {
            return now.get(Calendar.MONTH) == countTime.get(Calendar.MONTH);
        }
        return now.get(Calendar.DAY_OF_YEAR) == countTime.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * @return 标题或文本内容中含有的该企业或全部企业(eid为空)的敏感字, 没有时为 null
     */
    private String findSensitiveWord(String eid, MMSMessage msg) {
        StringBuffer text = new StringBuffer();
        // The subject and each text content are joined with newline separators into one searchable
        // string.
        if (msg.getSubject() != null) text.append(msg.getSubject()).append('\n');
        Iterator it = msg.getContentCollection().iterator();
        while (it.hasNext()) {
            MMSContent content = (MMSContent) it.next();
            // Only text-type contents are searched; other types are skipped.
            if (content.getType() == MMSContent.MMS_CONTENT_TYPE_TEXT && content.getContent() != null) {
                try {
                    text.append(new String(content.getContent(), "UTF-8")).append('\n');
                } catch (java.io.UnsupportedEncodingException e) {
                }
            }
        }
        synchronized (sensitiveWords) {
            for (int i = 0; i < sensitiveWords.size(); i++) {
                SensitiveWordBean w = (SensitiveWordBean) sensitiveWords.get(i);
                // A word with a blank eid applies to every enterprise; otherwise its trimmed eid
                // must equal the sender's eid.
                boolean forEnp = w.eid == null || w.eid.trim().length() == 0 || w.eid.trim().equals(eid);
                // The first matching word in list order is returned; null or empty words are
                // ignored.
                if (forEnp && w.sword != null && w.sword.length() > 0 && text.indexOf(w.sword) >= 0) {
                    return w.sword;
                }
            }
        }
        return null;
    }
}
