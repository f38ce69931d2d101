/*
 * Stand-in for the portal server (MWS) API: a set of access rights, each a number.
 */
package com.talrero.portal.service.meta2.access;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class RightSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final TreeSet<Integer> rights = new TreeSet<Integer>();

    public RightSet(int[] rights) {
        for (int right : rights) {
            this.rights.add(right);
        }
    }

    /** @return the rights, in ascending order */
    public List<Integer> getRights() {
        return new ArrayList<Integer>(rights);
    }
}
