/*
 * Derives the names of the per-period record tables, builds message ids, and converts a SMIL
 * message into a related-type MMSMessage. A table name is a prefix plus a yyMMdd stamp whose day
 * is forced to 01 when change_table_time is 1. getAllTableName and getNextAllTableName apply this
 * to all six prefixes for the current period or the following one. buildMessageId and the SMIL
 * conversion do not depend on the table naming.
 */
package com.alteto.meip.mms.client;

import com.alteto.meip.mms.Main;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * 彩信工具: 当期记录表名、彩信编号、SMIL彩信转换
 */
public class MMSUtil {

    /** 记录表的更换周期: 1 按月, 其他按天 */
    public static int changeTableTime = 1;

    /** 每期的记录表前缀 */
    private static final String[] TABLE_PREFIXES = { "MMSS_", "MMSC_", "MMSST_", "MMSRPT_", "MMSR_", "MMSRC_" };

    /**
     * Rolling counter shared by buildMessageId and guarded by that method's synchronized modifier.
     */
    private static int serial = 0;

    /**
     * @return 配置 database/change_table_time (1 按月, 其他按天)
     */
    public static int getChangeTableTime() {
        // Re-read on every call when configuration is loaded, so a change takes effect at the next
        // name; without configuration the last value, initially 1, is used.
        if (Main.getCfg() != null) {
            changeTableTime = Main.getCfg().getInt("database/change_table_time", 1);
        }
        return changeTableTime;
    }

    /**
     * @return 前缀加当期的yyMMdd(按月时日取01)
     */
    public static String getTableName(String prefix) {
        // Example: in monthly mode any day of a month gives MMSS_yyMM01, and in daily mode it
        // gives MMSS_yyMMdd for that day.
        return getTableName(prefix, Calendar.getInstance());
    }

    public static String[] getAllTableName() {
        return getAllTableName(Calendar.getInstance());
    }

    public static String[] getNextAllTableName() {
        Calendar cal = Calendar.getInstance();
        if (getChangeTableTime() == 1) {
            // Day 1 is set before adding a month, so the result always lies in the next calendar
            // month.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, 1);
        } else {
            // Daily mode: tomorrow's tables.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return getAllTableName(cal);
    }

    private static String[] getAllTableName(Calendar cal) {
        String[] names = new String[TABLE_PREFIXES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getTableName(TABLE_PREFIXES[i], cal);
        }
        return names;
    }

    private static String getTableName(String prefix, Calendar cal) {
        // Works on a clone, so resetting the day does not change the caller's Calendar.
        Calendar c = (Calendar) cal.clone();
        if (getChangeTableTime() == 1) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        return prefix + new SimpleDateFormat("yyMMdd").format(c.getTime());
    }

    /**
     * @return 唯一的彩信编号: yyMMddHHmmssSSS加三位序号
     */
    public static synchronized String buildMessageId() {
        // serial runs 1 to 999 and then 0, so two ids made in the same millisecond repeat only
        // after 1000 calls.
        serial = (serial + 1) % 1000;
        StringBuffer sb = new StringBuffer(new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()));
        // Pads serial to three digits, for example 7 becomes 007 and 42 becomes 042, so every id
        // is 18 characters: 15 for the time and 3 for serial.
        if (serial < 100) sb.append('0');
        if (serial < 10) sb.append('0');
        return sb.append(serial).toString();
    }

    /**
     * 将SMIL彩信转为帧类型(related)的彩信: 生成的SMIL作为首个内容(即presentation), 其后为各帧的内容
     */
    public static MMSMessage getMMSMessage(MMSSmilMessage sMsg) {
        MMSMessage msg = new MMSMessage();
        msg.setContentType(MMSMessage.MMS_TYPE_RELATED);
        msg.setSender(sMsg.getSender());
        msg.setSubject(sMsg.getSubject());
        msg.setPriority(sMsg.getPriority());
        msg.setSubmitTime(sMsg.getSubmitTime());
        msg.setTime(sMsg.getTime());
        msg.setOrderSendTime(sMsg.getOrderSendTime());
        // Receiver lists are copied into new ArrayLists, with null becoming an empty list.
        msg.setToList(copy(sMsg.getToList()));
        msg.setCcList(copy(sMsg.getCcList()));
        msg.setBccList(copy(sMsg.getBccList()));

        // 按帧号排列各帧的内容
        TreeMap frames = new TreeMap();
        // The TreeMap keeps frames in ascending frame number whatever the input order; items
        // sharing a number go into one list in input order.
        Iterator it = sMsg.getContentCollection().iterator();
        while (it.hasNext()) {
            MMSSmilContent c = (MMSSmilContent) it.next();
            List frame = (List) frames.get(Integer.valueOf(c.getNumber()));
            if (frame == null) {
                frame = new ArrayList();
                frames.put(Integer.valueOf(c.getNumber()), frame);
            }
            frame.add(c);
        }

        // Fixed 176x208 layout: an Image region over the top 144 pixels and a Text region over the
        // bottom 64.
        StringBuffer smil = new StringBuffer("<smil><head><layout><root-layout width=\"176\" height=\"208\"/>");
        smil.append("<region id=\"Image\" left=\"0\" top=\"0\" width=\"176\" height=\"144\" fit=\"meet\"/>");
        smil.append("<region id=\"Text\" left=\"0\" top=\"144\" width=\"176\" height=\"64\"/>");
        smil.append("</layout></head><body>");
        it = frames.values().iterator();
        while (it.hasNext()) {
            List frame = (List) it.next();
            // A frame lasts as long as its longest item; for example, a 3 s image with 5 s audio
            // gives dur="5s".
            int playTime = 0;
            for (int i = 0; i < frame.size(); i++) {
                playTime = Math.max(playTime, ((MMSSmilContent) frame.get(i)).getPlayTime());
            }
            smil.append("<par dur=\"").append(playTime).append("s\">");
            // Slots are visited in the order image, audio, text, so within a frame the SMIL
            // elements and the message contents follow that order, not input order.
            for (int slot = MMSSmilContent.SMIL_TYPE_IMAGE; slot <= MMSSmilContent.SMIL_TYPE_TEXT; slot++) {
                for (int i = 0; i < frame.size(); i++) {
                    MMSSmilContent c = (MMSSmilContent) frame.get(i);
                    if (c.getType() != slot) continue;
                    if (slot == MMSSmilContent.SMIL_TYPE_IMAGE) {
                        smil.append("<img src=\"").append(c.getContentId()).append("\" region=\"Image\"/>");
                    } else if (slot == MMSSmilContent.SMIL_TYPE_AUDIO) {
                        smil.append("<audio src=\"").append(c.getContentId()).append("\"/>");
                    } else {
                        smil.append("<text src=\"").append(c.getContentId()).append("\" region=\"Text\"/>");
                    }
                    // Each emitted item also becomes an MMSContent, so contents appear in the same
                    // order as their SMIL references.
                    MMSContent content = new MMSContent();
                    content.setContentId(c.getContentId());
                    content.setType(c.getContentType());
                    content.setContent(c.getContent());
                    msg.addContent(content);
                }
            }
            smil.append("</par>");
        }
        smil.append("</body></smil>");

        MMSContent presentation = new MMSContent();
        presentation.setContentId("mms.smil");
        presentation.setType(MMSContent.MMS_CONTENT_TYPE_SMIL);
        try {
            // UTF-8 is a charset every JVM must support, so the empty catch is not reached.
            presentation.setContent(smil.toString().getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
        }
        // Inserted at index 0 after all frame contents are added, which makes the SMIL the first
        // content and the presentation.
        msg.addContent(0, presentation);
        msg.setPresentationId(presentation.getContentId());
        return msg;
    }

    /**
     * Copy of a receiver list that treats null as empty.
     */
    private static ArrayList copy(List list) {
        return list == null ? new ArrayList() : new ArrayList(list);
    }
}
