/*
 * Stand-in for the portal server (MWS) API: a page of principals found in a directory service.
 */
package com.talrero.portal.service.dir;

public interface IDirPrincipalList {
    int size();

    Object get(int index);
}
