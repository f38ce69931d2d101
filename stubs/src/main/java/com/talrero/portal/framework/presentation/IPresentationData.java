/*
 * Stand-in for the portal server (MWS) API: what the portal knows of the page being requested.
 */
package com.talrero.portal.framework.presentation;

import com.talrero.portal.system.IURI;

public interface IPresentationData {
    IURI getResourceURI();

    String getCanonicalServletPath();

    String getRequestedServerURL();

    String getCurrentRequestURL();

    /** @return the title of the portal's pages */
    String getSystemTitle();

    /** @return the path of the current skin's images */
    String getImages();
}
