/*
 * Holds one item of one frame of a SMIL message: frame number, slot (image, audio or text),
 * content type code, id and bytes, and play time. MMSUtil.getMMSMessage groups these items by
 * number and orders them by slot to build the SMIL layout and the message contents.
 */
package com.alteto.meip.mms.client;

import com.alteto.meip.util.xml.XMLEnable;

import java.io.Serializable;

/**
 * SMIL彩信的一帧中的一个内容
 */
public class MMSSmilContent implements Serializable, XMLEnable {
    /** 帧中位置: 图片 */
    public static final int SMIL_TYPE_IMAGE = 0;
    /** 帧中位置: 声音 */
    public static final int SMIL_TYPE_AUDIO = 1;
    /** 帧中位置: 文本 */
    public static final int SMIL_TYPE_TEXT = 2;

    /** 帧号 */
    private int number;
    /** 帧中位置 */
    private int type;
    /** 内容类型, MMSContent 的类型代码 */
    private int contentType;
    /**
     * Used as the src reference in the generated SMIL and as the content id of the resulting
     * MMSContent.
     */
    private String contentId;
    /**
     * Raw bytes, passed unchanged into the resulting MMSContent.
     */
    private byte[] content;
    /** 播放时间(秒) */
    private int playTime;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    /**
     * MMSUtil.getMMSMessage emits only slot values 0 to 2; an item with any other value is left
     * out of both the SMIL and the message.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }
}
