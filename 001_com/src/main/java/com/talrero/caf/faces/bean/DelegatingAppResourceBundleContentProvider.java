package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.data.IContentProvider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The entries of a resource bundle as a content provider: <code>#{provider['key']}</code> is the key's text.
 */
public class DelegatingAppResourceBundleContentProvider implements IContentProvider, Serializable {
    private static final long serialVersionUID = 1L;

    private transient ResourceBundle bundle;
    private final String baseName;
    private final Locale locale;

    public DelegatingAppResourceBundleContentProvider(ResourceBundle bundle) {
        this.bundle = bundle;
        this.baseName = bundle.getBaseBundleName();
        this.locale = bundle.getLocale();
    }

    /**
     * The bundle is not serializable: a provider read back looks its bundle up again.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        bundle = ResourceBundle.getBundle(baseName, locale, Thread.currentThread().getContextClassLoader());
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
        return hasProperty(propertyName) ? bundle.getString((String) propertyName) : null;
    }

    public boolean hasProperty(Object propertyName) {
        return (propertyName instanceof String) && bundle.containsKey((String) propertyName);
    }
}
