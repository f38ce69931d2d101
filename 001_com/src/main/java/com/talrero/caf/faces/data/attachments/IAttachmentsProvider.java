package com.talrero.caf.faces.data.attachments;

import java.util.List;

import org.apache.commons.fileupload.FileItem;

/**
 * The attachments of something: listed, added, replaced and removed.
 */
public interface IAttachmentsProvider {
    /**
     * @param fileEncoding the character encoding of a text file, or null
     */
    void addAttachment(FileItem fileItem, String fileEncoding);

    /**
     * Takes an attachment's ID, as getId reports it.
     */
    void removeAttachment(String attachmentID);

    /**
     * Replaces the attachment's content (and name) with the file's.
     */
    void updateAttachment(String attachmentID, FileItem fileItem, String fileEncoding);

    /**
     * The list may be one loaded earlier, until refresh drops it.
     */
    List<IAttachmentItem> listAttachments();

    boolean getHasAttachments();

    /**
     * @return whether the user may add attachments
     */
    boolean isAddAttachmentsAvailable();

    /**
     * Drops what was loaded, so that the next call reads the attachments again.
     */
    void refresh();
}
