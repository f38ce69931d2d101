/*
 * Stand-in for the portal server (MWS) API: the mechanics of resources that can be viewed.
 */
package com.talrero.portal.mech.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

public interface IViewableMechanics extends IMechanics {
    /**
     * @return the property of the view as a list shows it, or null
     */
    String getListProperty(IView view, String property) throws PortalException;

    /**
     * @return the resource's path of names, from the alias of its top ancestor (e.g. folder.root/Public/x)
     */
    String getHierachicalUri(IURI uri) throws PortalException;
}
