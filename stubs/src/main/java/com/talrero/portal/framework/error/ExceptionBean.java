/*
 * Stand-in for the portal server (MWS) API: an error the portal holds, as a page shows it.
 */
package com.talrero.portal.framework.error;

import java.io.Serializable;

public class ExceptionBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Throwable exception;

    public ExceptionBean(Throwable exception) {
        this.exception = exception;
    }

    public String getErrorMessage() {
        return (exception.getMessage() != null) ? exception.getMessage() : exception.toString();
    }
}
