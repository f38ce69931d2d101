/*
 * Stand-in for the portal server (MWS) API: orders objects by the text of a property or expression ("Key", "{name}",
 * "{lastName}, {firstName}"), read as the expression tools read it, ignoring case; a missing value is empty text.
 */
package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.standin.DynamicExpressionTools;

import java.io.Serializable;
import java.util.Comparator;

public class PrincipalSortComparator implements Comparator<Object>, Serializable {
    private static final long serialVersionUID = 1L;

    private final String property;
    private final boolean ascending;

    public PrincipalSortComparator(String property, boolean ascending) {
        this.property = property;
        this.ascending = ascending;
    }

    public int compare(Object a, Object b) {
        int cmp = String.CASE_INSENSITIVE_ORDER.compare(text(a), text(b));
        return ascending ? cmp : -cmp;
    }

    private String text(Object o) {
        try {
            Object value = DynamicExpressionTools.value(property, o);
            return (value != null) ? value.toString() : "";
        } catch (PortalException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
