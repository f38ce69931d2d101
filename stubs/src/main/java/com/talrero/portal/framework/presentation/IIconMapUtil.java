/*
 * Stand-in for the portal server (MWS) API: the icons of mime types (OSGi service).
 */
package com.talrero.portal.framework.presentation;

public interface IIconMapUtil {
    /**
     * @return the file name of the icon, under the portal's /ui/images/
     */
    String getIconName(String contentType);
}
