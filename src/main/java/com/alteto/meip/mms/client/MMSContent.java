/*
 * A serializable holder for one part of a multimedia message: its raw bytes, an optional content
 * id used for lookups, and an int type taken from the constants here. MMSMessage keeps these parts
 * in order, finds them by id or type, and adds up their byte lengths to get its size.
 */
package com.alteto.meip.mms.client;

import com.alteto.meip.util.xml.XMLEnable;

import java.io.Serializable;

public class MMSContent implements Serializable, XMLEnable {
    /**
     * Type codes are grouped by tens: 0 for SMIL, the 10s for text, the 20s for audio, the 30s for
     * images, the 40s for video, and -1 for anything else.
     */
    public static final int MMS_CONTENT_TYPE_SMIL = 0;
    /* Text Type */
    public static final int MMS_CONTENT_TYPE_TEXT = 10;
    /* Audio Type */
    public static final int MMS_CONTENT_TYPE_AUDIO_MIDI = 20;
    public static final int MMS_CONTENT_TYPE_AUDIO_WAV = 21;
    public static final int MMS_CONTENT_TYPE_AUDIO_MMF = 24;
    public static final int MMS_CONTENT_TYPE_AUDIO_AMR = 25;
    /* Image Type */
    public static final int MMS_CONTENT_TYPE_IMAGE_GIF = 30;
    public static final int MMS_CONTENT_TYPE_IMAGE_JPEG = 31;
    public static final int MMS_CONTENT_TYPE_IMAGE_PNG = 33;
    public static final int MMS_CONTENT_TYPE_IMAGE_WBMP = 34;
    /* Video Type */
    public static final int MMS_CONTENT_TYPE_VIDEO_3GPP = 40;
    public static final int MMS_CONTENT_TYPE_VIDEO_MP4 = 41;
    public static final int MMS_CONTENT_TYPE_VIDEO_MPEG = 42;
    /* Others Type */
    public static final int MMS_CONTENT_TYPE_OTHERS = -1;
    /**
     * setContent stores the caller's array itself and getContent returns it, so later changes the
     * caller makes to that array show up in this part.
     */
    private byte[] content = null;
    private String contentId = null;
    /**
     * New parts default to text, not SMIL; MMSMessage.getContent(int, String) finds the SMIL part
     * by this field alone.
     */
    private int type = MMS_CONTENT_TYPE_TEXT;


    public MMSContent() {
    }

    public byte[] getContent() {
        return this.content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getContentId() {
        return this.contentId;
    }

    public void setContentId(String contentID) {
        this.contentId = contentID;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
