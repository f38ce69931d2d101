/*
 * Stand-in for Integration Server's field of a document type.
 * Type codes: 1 string, 2 document, 3 object, 4 document reference; dimensions: 0 scalar, 1 list, 2 table.
 */
package com.wm.lang.ns;

public class NSField extends NSNode {
    private final String m_name;
    private final int m_type;
    private final int m_dimensions;
    private final int m_javaWrapperType;

    public NSField(String name, int type, int dimensions, int javaWrapperType) {
        this(null, name, type, dimensions, javaWrapperType);
    }

    protected NSField(NSName nsName, String name, int type, int dimensions, int javaWrapperType) {
        super(nsName);
        m_name = name;
        m_type = type;
        m_dimensions = dimensions;
        m_javaWrapperType = javaWrapperType;
    }

    public String getName() {
        return m_name;
    }

    public int getType() {
        return m_type;
    }

    public int getDimensions() {
        return m_dimensions;
    }

    /**
     * @return the Java type code of an object field
     */
    public int getJavaWrapperType() {
        return m_javaWrapperType;
    }
}
