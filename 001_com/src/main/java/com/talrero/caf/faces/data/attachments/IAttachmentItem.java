package com.talrero.caf.faces.data.attachments;

import java.io.Serializable;

/**
 * A file attached to something: its ID, name, content type and length.
 */
public interface IAttachmentItem extends Serializable {
    String getId();

    String getFileName();

    String getContentType();

    /**
     * Set once from AttachmentItem's constructor; it has no setter.
     */
    long getContentLength();
}
