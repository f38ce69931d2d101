package com.talrero.caf.faces.data.comments;

import com.talrero.caf.faces.data.attachments.IAttachmentItem;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment: who wrote it and when, its text and its attachments.
 */
public interface ICommentEntry extends Serializable {
    String getID();

    /**
     * @return whether the text is HTML (else plain text)
     */
    boolean isHtmlText();

    String getUserDisplayName();

    String getUserID();

    Date getTimestamp();

    /**
     * The raw text, HTML or plain as isHtmlText says; getDisplayText is the form to render.
     */
    String getText();

    /**
     * @return the text as HTML
     */
    String getDisplayText();

    /**
     * Declares Exception, so reading attachments can fail where the other getters cannot.
     */
    IAttachmentItem[] getAttachments() throws Exception;
}
