/*
 * Tests MMSUtil.getMMSMessage, which turns a SMIL message into a related multipart message. A SMIL
 * presentation is placed first, followed by the parts grouped by slide number. The sender,
 * subject, priority, submit time and receivers carry over.
 */
package com.alteto.meip.mms.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

public class MMSUtilTest extends TestCase {

    /**
     * Uses the id as both the content id and the content bytes, so each part is easy to tell
     * apart.
     */
    private static MMSSmilContent content(int number, int type, int contentType, String id, int playTime) {
        MMSSmilContent c = new MMSSmilContent();
        c.setNumber(number);
        c.setType(type);
        c.setContentType(contentType);
        c.setContentId(id);
        c.setContent(id.getBytes());
        c.setPlayTime(playTime);
        return c;
    }

    /**
     * Parts are added out of order. The expected result sorts them by slide number, and within
     * slide 1 by type 0, 1, 2, which matches the img, audio, text order inside the SMIL par.
     */
    public void testSmilMessageBecomesRelatedMessageWithPresentationFirst() throws Exception {
        MMSSmilMessage s = new MMSSmilMessage();
        s.addContent(content(2, 2, 10, "f2.txt", 12));
        s.addContent(content(1, 2, 10, "f1.txt", 11));
        s.addContent(content(1, 0, 30, "f1.gif", 11));
        s.addContent(content(1, 1, 20, "f1.mid", 11));
        s.setSender("e", "u", 0);
        s.setSubject("smil");
        s.setPriority(3);
        s.setSubmitTime(new Date());
        s.addToReceiver("13900000001");

        MMSMessage m = MMSUtil.getMMSMessage(s);
        assertEquals(MMSMessage.MMS_TYPE_RELATED, m.getContentType());
        List ids = new ArrayList();
        List types = new ArrayList();
        for (Iterator it = m.getContentCollection().iterator(); it.hasNext();) {
            MMSContent c = (MMSContent) it.next();
            ids.add(c.getContentId());
            types.add(Integer.valueOf(c.getType()));
        }
        assertEquals(Arrays.asList(m.getPresentationId(), "f1.gif", "f1.mid", "f1.txt", "f2.txt"), ids);
        // The first 0 is the presentation's type; each other part's type equals the contentType
        // that was set on the SMIL part.
        assertEquals(Arrays.asList(0, 30, 20, 10, 10), types);
        String smil = new String(m.getContent(0).getContent(), "UTF-8");
        // Each slide becomes one par whose dur is the parts' playTime in seconds: 11s for slide 1
        // and 12s for slide 2.
        assertTrue(smil, smil.contains("<body><par dur=\"11s\"><img src=\"f1.gif\" region=\"Image\"/><audio src=\"f1.mid\"/>"
                + "<text src=\"f1.txt\" region=\"Text\"/></par><par dur=\"12s\"><text src=\"f2.txt\" region=\"Text\"/></par></body>"));

        assertSame(s.getSender(), m.getSender());
        assertEquals("smil", m.getSubject());
        assertEquals(3, m.getPriority());
        assertEquals(s.getSubmitTime(), m.getSubmitTime());
        assertEquals(Arrays.asList("13900000001"), m.getToList());
        assertTrue(m.getCcList().isEmpty());
        assertTrue(m.getBccList().isEmpty());
        // Clearing the new message's To list leaves the source's list at size 1, so the two
        // messages do not share the receiver list.
        m.getToList().clear();
        assertEquals(1, s.getToList().size());
    }
}
