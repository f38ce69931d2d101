/*
 * Stand-in for the portal server (MWS) API: what the portal knows of the requesting browser.
 */
package com.talrero.portal.framework.session;

public interface IBrowserBean {
    /**
     * @param type a browser type such as "ie6" or "ie7"
     */
    boolean isType(String type);
}
