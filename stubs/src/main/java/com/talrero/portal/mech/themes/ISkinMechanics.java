/*
 * Stand-in for the portal server (MWS) API: the properties of the skin current for a context.
 */
package com.talrero.portal.mech.themes;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.IMechanics;

public interface ISkinMechanics extends IMechanics {
    /**
     * @return the location of the skin's file for the property (an image, a style sheet), or null
     */
    String getCurrentClientProperty(IContext ctx, String property) throws PortalException;

    /**
     * @return the skin's raw value of the property, or null
     */
    String getCurrentRawProperty(IContext ctx, String property) throws PortalException;
}
