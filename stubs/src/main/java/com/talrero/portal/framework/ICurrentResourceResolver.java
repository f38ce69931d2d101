/*
 * Stand-in for the portal server (MWS) API: the resource the current request is about.
 */
package com.talrero.portal.framework;

import com.talrero.portal.system.IURI;

public interface ICurrentResourceResolver {
    IURI getCurrentResource();

    void setCurrentResource(IURI uri);
}
