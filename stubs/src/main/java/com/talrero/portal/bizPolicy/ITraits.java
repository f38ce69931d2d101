/*
 * Stand-in for the portal server (MWS) API: the traits of a portal context.
 */
package com.talrero.portal.bizPolicy;

public interface ITraits {
    /**
     * @return true when access checks apply to the context's operations
     */
    boolean hasAccess();
}
