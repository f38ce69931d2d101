package com.talrero.caf.faces.data.attachments;

import java.util.Date;

/**
 * An attachment as a page shows it: its ID, file name, content type, length, download link and last modification
 * date, and whether the user may delete or update it.
 */
public class AttachmentItem implements IAttachmentItem {
    private static final long serialVersionUID = 1L;

    private String fId;
    private String fFileName;
    private String fContentType;
    private long fContentLength;
    private String fDownloadLink;
    private Date fLastModifiedDate;

    /** URL of the icon shown for the attachment; null until known */
    protected String fIconUrl;

    /**
     * Leaves every field null or 0, and only the date has a setter.
     */
    public AttachmentItem() {
    }

    /**
     * The last modification date and the icon URL stay null until they are set.
     */
    public AttachmentItem(String id, String fileName, String contentType, long contentLength, String downloadLink) {
        fId = id;
        fFileName = fileName;
        fContentType = contentType;
        fContentLength = contentLength;
        fDownloadLink = downloadLink;
    }

    public String getId() {
        return fId;
    }

    public String getFileName() {
        return fFileName;
    }

    public String getContentType() {
        return fContentType;
    }

    public long getContentLength() {
        return fContentLength;
    }

    /**
     * @return the link the attachment's content is downloaded from
     */
    public String getDownloadLink() {
        return fDownloadLink;
    }

    public Date getLastModifiedDate() {
        return fLastModifiedDate;
    }

    public void setLastModifiedDate(Date d) {
        fLastModifiedDate = d;
    }

    public String getIconUrl() {
        return fIconUrl;
    }

    /**
     * @return whether the user may delete the attachment
     */
    public boolean isDeletable() {
        // Always true here, whatever the user's rights.
        return true;
    }

    /**
     * @return whether the user may replace the attachment's content
     */
    public boolean isUpdatable() {
        // Always true here, whatever the user's rights.
        return true;
    }
}
