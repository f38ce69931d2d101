/*
 * Stand-in for the portal server's (MWS) presentation API: evaluates expressions such as "{name}" or "{lastName},
 * {firstName}" against an object (an OSGi service).
 */
package com.talrero.portal.framework.presentation;

import com.talrero.portal.PortalException;

public interface IDynamicExpressionTools {
    Object evaluate(String expression, Object target, Object a3, Object a4, Object a5) throws PortalException;
}
