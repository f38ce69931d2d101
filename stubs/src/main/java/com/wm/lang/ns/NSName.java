/*
 * Stand-in for Integration Server's namespace name, written {@code folder.sub:node}.
 */
package com.wm.lang.ns;

public class NSName {
    private final String m_fullName;

    public NSName(String fullName) {
        m_fullName = fullName;
    }

    public String getFullName() {
        return m_fullName;
    }

    /**
     * @return the part after the last ':', or the whole name when there is none
     */
    public String getNodeName() {
        return m_fullName.substring(m_fullName.lastIndexOf(':') + 1);
    }

    public String getValue() {
        return m_fullName;
    }
}
