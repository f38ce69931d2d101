/*
 * Stand-in for the portal server (MWS) API: the business policy of stored things (folders, items).
 */
package com.talrero.portal.bizPolicy.biz.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.IURI;

import java.util.Map;

public interface IBasicPolicy {
    /**
     * Sets the thing's properties to the values given (a null value removes the property).
     */
    void updateProperties(IContext ctx, IURI uri, Map<String, Object> props) throws PortalException;

    /**
     * @return the path of the thing's icon, relative to the portal's context path
     */
    String getIcon(IContext ctx, IURI uri, String kind) throws PortalException;

    /**
     * Deletes the thing and the things under it.
     */
    void delete(IContext ctx, IURI uri) throws PortalException;
}
