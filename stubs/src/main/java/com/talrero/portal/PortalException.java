/*
 * Stand-in for the portal server (MWS) API: the base exception of the portal's services.
 */
package com.talrero.portal;

public class PortalException extends Exception {
    private static final long serialVersionUID = 1L;

    public PortalException(String msg) {
        super(msg);
    }

    public PortalException(Throwable cause) {
        super(cause);
    }

    public PortalException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * @return the throwable itself when it is a PortalException, else a PortalException wrapping it
     */
    public static PortalException reuseOrWrapException(Throwable t) {
        return (t instanceof PortalException) ? (PortalException) t : new PortalException(t);
    }
}
