/*
 * Stand-in for the portal server (MWS) API: an exception of the meta data (thing) service.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.PortalException;

public class MetaException extends PortalException {
    private static final long serialVersionUID = 1L;

    public MetaException(String msg) {
        super(msg);
    }
}
