/*
 * Stand-in for the portal server (MWS) API: the marker of a portal component.
 */
package com.talrero.portal.system;

public interface IComponent {
}
