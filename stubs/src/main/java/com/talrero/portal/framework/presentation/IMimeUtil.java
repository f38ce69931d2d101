/*
 * Stand-in for the portal server (MWS) API: the mime types service (OSGi).
 */
package com.talrero.portal.framework.presentation;

public interface IMimeUtil {
    /**
     * @return the mime type of the file name's extension, or null
     */
    String getContentTypeFromLocation(String fileName);

    /**
     * @return the charset the mime type names, or null
     */
    String getEncoding(String mimeType);

    /**
     * @return the mime type without its parameters (such as the charset)
     */
    String stripEncoding(String mimeType);
}
