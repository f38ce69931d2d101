/*
 * Stand-in for the portal server (MWS) API: a principal attribute provider, which gives principals attributes of
 * its own.
 */
package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

public interface IPrincipalAttributeProvider {
    Object getAttribute(IURI principal, String name) throws PortalException;
}
