/*
 * Stores target attributes in a HashMap. setAttribute overwrites any earlier value under the same
 * name. getAttribute returns null for an unknown name.
 */
package com.zallador.caf.shared.task.core.model.operations;

import com.zallador.caf.shared.task.operations.ITargetInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Target information object holding its attributes in a map.
 */
public class BaseTargetInfo implements ITargetInfo {
    protected Map<String, Object> attributes = new HashMap<String, Object>();

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * Returns the live map itself, so changes made through it are seen by this object.
     */
    public Map<String, ? extends Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, ? extends Object> attributes) {
        // Copies the given map, so later changes to the caller's map are not seen; a null argument
        // makes the HashMap copy constructor throw.
        this.attributes = new HashMap<String, Object>(attributes);
    }
}
