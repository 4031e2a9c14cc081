// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The content of a multimedia message: either a single part holding bytes, or
 * a multipart content holding sub contents (and, for multipart/related, a
 * presentation part, usually the SMIL).
 */
public class MMContent {

    private MMContentType contentType;
    private String contentID;
    private String charset;
    private byte[] content;
    private final List<MMContent> subContents = new ArrayList<MMContent>();
    private MMContent presentionContent;

    public MMContent() {
    }

    /** A single part holding the given bytes. */
    public static MMContent createFromBytes(byte[] bytes) {
        MMContent c = new MMContent();
        c.content = bytes;
        return c;
    }

    /** A single part holding all bytes read from the stream (the stream is not closed). */
    public static MMContent createFromStream(InputStream in) throws IOException {
        return createFromBytes(in.readAllBytes());
    }

    /** A single part holding the bytes of the file. */
    public static MMContent createFromFile(String path) throws IOException {
        return createFromBytes(Files.readAllBytes(Paths.get(path)));
    }

    public MMContentType getContentType() {
        return contentType;
    }

    public void setContentType(MMContentType contentType) {
        this.contentType = contentType;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /** The bytes of a single part (null for a multipart content). */
    public byte[] getContent() {
        return content;
    }

    public void addSubContent(MMContent sub) {
        subContents.add(sub);
    }

    /** The parts of a multipart content, in order (read-only). */
    public List<MMContent> getSubContents() {
        return Collections.unmodifiableList(subContents);
    }

    /** True for a multipart/* content type or a content that has parts. */
    public boolean isMultipart() {
        return !subContents.isEmpty()
                || (contentType != null && contentType.toString().toLowerCase(Locale.ROOT).startsWith("multipart/"));
    }

    /** The presentation (SMIL) part of a multipart/related content. */
    public MMContent getPresentionContent() {
        return presentionContent;
    }

    public void setPresentionContent(MMContent presentionContent) {
        this.presentionContent = presentionContent;
    }

    public String toString() {
        return contentType + " id=" + contentID
                + (isMultipart() ? " parts=" + subContents : " bytes=" + (content == null ? 0 : content.length));
    }
}
