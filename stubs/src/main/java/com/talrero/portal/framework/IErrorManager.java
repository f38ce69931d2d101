/*
 * Stand-in for the portal server (MWS) API: the error the portal holds for a context.
 */
package com.talrero.portal.framework;

import com.talrero.portal.bizPolicy.IContext;

public interface IErrorManager {
    boolean hasExceptionBean(IContext ctx);

    Object getExceptionBean(IContext ctx);
}
