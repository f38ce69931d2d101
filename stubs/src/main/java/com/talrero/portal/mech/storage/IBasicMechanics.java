/*
 * Stand-in for the portal server (MWS) API: the mechanics of stored things (folders, items).
 */
package com.talrero.portal.mech.storage;

import com.talrero.portal.mech.view.IViewableMechanics;

public interface IBasicMechanics extends IViewableMechanics {
}
