/*
 * Stand-in for the portal server (MWS) API: the URI of a portal resource; toString() gives the form acquireURI takes back.
 */
package com.talrero.portal.system;

import java.io.Serializable;

public interface IURI extends Serializable {
}
