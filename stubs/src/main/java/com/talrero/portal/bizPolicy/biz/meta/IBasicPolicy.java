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
     * Removes the thing and everything under it.
     */
    void delete(IContext ctx, IURI uri) throws PortalException;

    /**
     * @param operation what the user would do, e.g. "addChild", "delete", "updateProperties"
     * @param arg what the operation takes, e.g. the xtype of a child to add; may be null
     */
    boolean canUser(IContext ctx, IURI uri, String operation, String arg) throws PortalException;
}
