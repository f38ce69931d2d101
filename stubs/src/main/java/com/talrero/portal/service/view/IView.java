/*
 * Stand-in for the portal server (MWS) API: a view of a resource: its URI and a bag of properties.
 */
package com.talrero.portal.service.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public interface IView extends Serializable {
    IURI getURI() throws PortalException;

    Object getProperty(String name) throws PortalException;

    Map<String, Object> getProperties() throws PortalException;

    Collection<String> getPropertyNames() throws PortalException;
}
