/*
 * Stand-in for Integration Server's document reference: a field whose structure is that of a
 * named document type.
 */
package com.wm.lang.ns;

public class NSRecordRef extends NSRecord {
    private final NSRecord m_target;

    public NSRecordRef(String name, int dimensions, NSRecord target) {
        super(name, 4, dimensions);
        m_target = target;
    }

    public NSName getTargetName() {
        return m_target.getNSName();
    }

    @Override
    public NSField[] getFields() {
        return m_target.getFields();
    }
}
