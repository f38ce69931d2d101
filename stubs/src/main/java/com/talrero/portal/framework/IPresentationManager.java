/*
 * Stand-in for the portal server (MWS) API: the presentation side of the portal (page data, named components).
 */
package com.talrero.portal.framework;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.system.IComponent;

import javax.servlet.http.HttpServletRequest;

public interface IPresentationManager {
    IPresentationData getPresentationData(HttpServletRequest request) throws PortalException;

    IComponent getComponent(String name);
}
