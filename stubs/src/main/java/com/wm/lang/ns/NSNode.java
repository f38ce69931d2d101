/*
 * Stand-in for Integration Server's namespace node: a node that may carry a namespace name.
 */
package com.wm.lang.ns;

public abstract class NSNode {
    private final NSName m_nsName;

    protected NSNode(NSName nsName) {
        m_nsName = nsName;
    }

    public NSName getNSName() {
        return m_nsName;
    }
}
