package com.talrero.caf.faces.data.attachments;

import com.talrero.portal.framework.presentation.IMimeUtil;

/**
 * Stand-in for the portal server's (MWS) mime types service (OSGi IMimeUtil), which the example host registers. It
 * sits in the package of BasePortalContainerAttachmentsProvider to answer from that class's mime logic: the mime
 * types it loads from mws-config/mimeTypes.properties (as it adds an attachment, before it asks for one) and its
 * getEncoding.
 */
public class MimeUtil implements IMimeUtil {
    /**
     * The extension is looked up with its dot and in lower case, so "Photo.PNG" is looked up as
     * ".png". A name with no dot gives null, as it does before the provider has loaded its mime
     * types.
     */
    public String getContentTypeFromLocation(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return (BasePortalContainerAttachmentsProvider.m_mimeExtensions != null && dot >= 0)
                ? BasePortalContainerAttachmentsProvider.m_mimeExtensions.get(fileName.substring(dot).toLowerCase())
                : null;
    }

    public String getEncoding(String mimeType) {
        return BasePortalContainerAttachmentsProvider.getEncoding(mimeType);
    }

    /**
     * @return the mime type without its parameters (such as "; charset=UTF-8"), or null
     */
    public String stripEncoding(String mimeType) {
        // For example, "text/html; charset=UTF-8" gives "text/html".
        return (mimeType != null) ? mimeType.replaceFirst(";.*", "").trim() : null;
    }
}
