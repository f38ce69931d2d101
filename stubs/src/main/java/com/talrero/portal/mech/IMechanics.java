/*
 * Stand-in for the portal server (MWS) API: the marker of a mechanics (the storage-side logic of a kind of thing).
 */
package com.talrero.portal.mech;

public interface IMechanics {
}
