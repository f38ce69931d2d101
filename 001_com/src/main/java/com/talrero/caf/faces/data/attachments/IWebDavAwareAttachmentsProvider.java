package com.talrero.caf.faces.data.attachments;

/**
 * Attachments whose download links may be WebDAV URLs.
 */
public interface IWebDavAwareAttachmentsProvider extends IAttachmentsProvider {
    /**
     * Whether the download links are WebDAV URLs.
     */
    boolean isUseWebDav();

    void setUseWebDav(boolean b);
}
