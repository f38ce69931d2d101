package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.data.IContentProvider;

import java.io.Serializable;
import java.util.ResourceBundle;

/**
 * The entries of a resource bundle as a content provider: <code>#{provider['key']}</code> is the key's text.
 */
public class DelegatingAppResourceBundleContentProvider implements IContentProvider, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Not serialized: after deserialization this field is null.
     */
    private final transient ResourceBundle bundle;

    public DelegatingAppResourceBundleContentProvider(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public Object[] getPropertyKeys() {
        return bundle.keySet().toArray();
    }

    public Class<?> getType(Object propertyName) {
        return String.class;
    }

    /**
     * @return the key's text, or null when the bundle has no such key
     */
    public Object getValue(Object propertyName) {
        // hasProperty is asked first, so a missing key gives null rather than the
        // MissingResourceException of getString.
        return hasProperty(propertyName) ? bundle.getString((String) propertyName) : null;
    }

    public boolean hasProperty(Object propertyName) {
        // Keys that are not text are never properties.
        return (propertyName instanceof String) && bundle.containsKey((String) propertyName);
    }
}
