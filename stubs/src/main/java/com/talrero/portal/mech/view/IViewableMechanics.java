/*
 * Stand-in for the portal server (MWS) API: the mechanics of things that can be viewed (views, links, list texts).
 */
package com.talrero.portal.mech.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

public interface IViewableMechanics extends IMechanics {
    String getListProperty(IView view, String property) throws PortalException;

    String getHierachicalUri(IURI uri) throws PortalException;

    String getLink(IURI uri) throws PortalException;

    IView view(IURI uri) throws PortalException;
}
