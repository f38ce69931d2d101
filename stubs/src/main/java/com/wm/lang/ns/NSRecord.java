/*
 * Stand-in for Integration Server's document: either a named document type or a document field,
 * holding the fields it was given.
 */
package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.List;

public class NSRecord extends NSField {
    private final List<NSField> m_fields = new ArrayList<NSField>();

    /**
     * A document type of the namespace.
     */
    public NSRecord(NSName nsName) {
        super(nsName, null, 2, 0, 0);
    }

    /**
     * A document field inside another document.
     */
    public NSRecord(String name, int dimensions) {
        super(null, name, 2, dimensions, 0);
    }

    protected NSRecord(String name, int type, int dimensions) {
        super(null, name, type, dimensions, 0);
    }

    public NSRecord addField(NSField field) {
        m_fields.add(field);
        return this;
    }

    public NSField[] getFields() {
        return m_fields.toArray(new NSField[m_fields.size()]);
    }
}
