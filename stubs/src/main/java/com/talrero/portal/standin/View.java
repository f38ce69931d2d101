/*
 * Stand-in for the portal server (MWS): a view of a resource, its URI and its properties.
 */
package com.talrero.portal.standin;

import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import java.util.Collection;
import java.util.Map;

public class View implements IView {
    private static final long serialVersionUID = 1L;

    private final IURI uri;
    private final Map<String, Object> properties;

    public View(IURI uri, Map<String, Object> properties) {
        this.uri = uri;
        this.properties = properties;
    }

    public IURI getURI() {
        return uri;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Collection<String> getPropertyNames() {
        return properties.keySet();
    }
}
