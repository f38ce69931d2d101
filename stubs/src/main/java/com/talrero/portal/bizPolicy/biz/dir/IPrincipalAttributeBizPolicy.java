/*
 * Stand-in for the portal server (MWS) API: the policy ("principalAttribute") that reads a principal's attributes,
 * those of its directory service (provider null) or those of an attribute provider.
 */
package com.talrero.portal.bizPolicy.biz.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.util.List;
import java.util.Locale;

public interface IPrincipalAttributeBizPolicy {
    List<String> getAttributeNames(IContext ctx, IURI principal, IThingID provider) throws PortalException;

    /**
     * @return the titles of the attributes, in the order of their names
     */
    List<String> getAttributeTitles(IContext ctx, IURI principal, IThingID provider, Locale locale)
            throws PortalException;

    Object getAttribute(IContext ctx, IURI principal, IThingID provider, String name) throws PortalException;
}
