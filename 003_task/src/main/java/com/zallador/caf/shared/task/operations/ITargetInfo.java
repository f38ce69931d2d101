package com.zallador.caf.shared.task.operations;

import java.util.Map;

/**
 * A holder of named attributes for target objects. Each extending interface documents the
 * attribute names it uses. getAttribute returns null for a name that is absent, so callers should
 * expect null rather than an exception.
 */
public interface ITargetInfo
{

    /**
     * Set an attribute in a target object. Different target interfaces could have diverse 
     * attributes based on implementation. Please document
     * the attribute name in the extended interface
     * 
     * @see #setAttribute(String name, Object value)
     * @see #getAttribute(String name)
     * @see #getAttributes()
     * @see #setAttributes(Map<String, ? extends Object> attributes)
     * @param name : Name of the attribute 
     * @param value: Value to be associated with the name
     
     */
    public abstract void setAttribute(String name, Object value);

    /**
     * Get the value of an attribute for a target object. Pass the attribute name
     * 
     * @see #setAttribute(String name, Object value)
     * @see #getAttribute(String name)
     * @see #getAttributes()
     * @see #setAttributes(Map<String, ? extends Object> attr)
     * @param name : The target attribute name
     * @return the attributeValue or null if attribute does not exist
     */
    public Object getAttribute(String name);

    /**
     * Get the attribute map for a target information object 
     * 
     * @see #setAttribute(String name, Object value)
     * @see #getAttribute(String name)
     * @see #getAttributes()
     * @see #setAttributes(Map<String, ? extends Object> attr)
     * @return the attributeMap set for the objects. 
     */
    public Map<String, ? extends Object> getAttributes();

    /**
     * Set the atribute map, for a target information object.
     * 
     * @see #setAttribute(String name, Object value)
     * @see #getAttribute(String name)
     * @see #getAttributes()
     * @see #setAttributes(Map<String, ? extends Object> attr)
     * @param attributes: Map containing the attributes to be set to the target Object 
     */
    public void setAttributes(Map<String, ? extends Object> attributes);

}
