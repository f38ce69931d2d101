/*
 * Stand-in for the portal server (MWS) API: the mechanics of folders.
 */
package com.talrero.portal.mech.storage;

public interface IFolderMechanics extends IContainerMechanics {
}
