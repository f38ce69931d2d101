/*
 * Stand-in for the portal server (MWS) API: the presentation side of the portal (page data, named components).
 */
package com.talrero.portal.framework;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.ISubRenderer;
import com.talrero.portal.framework.session.IBrowserBean;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;

import javax.servlet.http.HttpServletRequest;

public interface IPresentationManager {
    IPresentationData getPresentationData(HttpServletRequest request) throws PortalException;

    IComponent getComponent(String name);

    IBrowserBean getBrowserBean(HttpServletRequest request);

    /** @return the sub-renderer that renders the resource when no other is named */
    ISubRenderer resolveDefaultSubRenderer(IContext ctx, IURI resource) throws PortalException;
}
