/*
 * Stand-in for the portal server (MWS) API: an exception of a business policy.
 */
package com.talrero.portal.bizPolicy;

import com.talrero.portal.PortalException;

public class BizException extends PortalException {
    private static final long serialVersionUID = 1L;

    public BizException(Throwable cause) {
        super(cause);
    }

    public BizException(String msg) {
        super(msg);
    }

    /**
     * @return the exception this one wraps, or itself
     */
    public Throwable getTargetException() {
        return (getCause() != null) ? getCause() : this;
    }
}
