/*
 * Stand-in for the portal server (MWS) API: the business policy of resources that can be viewed.
 */
package com.talrero.portal.bizPolicy.biz.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

public interface IViewablePolicy {
    /**
     * @return the view of the resource, or null when there is none
     */
    IView view(IContext ctx, IURI uri) throws PortalException;
}
