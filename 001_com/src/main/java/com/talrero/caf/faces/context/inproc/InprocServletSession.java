package com.talrero.caf.faces.context.inproc;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * An HTTP session held in memory, for a request made in the process rather than by a browser. Its attributes are
 * its own; its servlet context is the one it is given.
 */
public class InprocServletSession implements HttpSession {
    private final long creationTime = System.currentTimeMillis();
    /**
     * A ConcurrentHashMap and volatile fields let threads share the session without locking.
     */
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    private volatile String id = UUID.randomUUID().toString();
    private volatile ServletContext servletContext;
    /**
     * A negative value means the session never times out; the value is only stored.
     */
    private volatile int maxInactiveInterval = -1;
    private volatile boolean valid = true;

    public void setServletContext(ServletContext ctx) {
        servletContext = ctx;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public String getId() {
        return id;
    }

    /**
     * Gives the session a new id.
     *
     * @return the new id
     */
    public String changeId() {
        // The attributes and creation time stay; only the id changes.
        id = UUID.randomUUID().toString();
        return id;
    }

    public long getCreationTime() {
        checkValid();
        return creationTime;
    }

    /** @return the creation time: no browser request ever comes back with the session */
    public long getLastAccessedTime() {
        checkValid();
        return creationTime;
    }

    public void setMaxInactiveInterval(int interval) {
        maxInactiveInterval = interval;
    }

    public int getMaxInactiveInterval() {
        return maxInactiveInterval;
    }

    /** @deprecated as in HttpSession */
    @Deprecated
    public javax.servlet.http.HttpSessionContext getSessionContext() {
        return null;
    }

    public Object getAttribute(String name) {
        checkValid();
        return attributes.get(name);
    }

    public Enumeration<String> getAttributeNames() {
        checkValid();
        return Collections.enumeration(attributes.keySet());
    }

    /**
     * Sets the attribute (removes it when the value is null), telling a bound or unbound HttpSessionBindingListener.
     */
    public void setAttribute(String name, Object value) {
        checkValid();
        // A null value removes the attribute, as HttpSession requires.
        if (value == null) {
            removeAttribute(name);
            return;
        }
        Object old = attributes.put(name, value);
        // Setting the same object again fires no events. Otherwise the new value is bound before
        // the old one is unbound.
        if (old != value && value instanceof HttpSessionBindingListener) {
            ((HttpSessionBindingListener) value).valueBound(new HttpSessionBindingEvent(this, name, value));
        }
        if (old != value && old instanceof HttpSessionBindingListener) {
            ((HttpSessionBindingListener) old).valueUnbound(new HttpSessionBindingEvent(this, name, old));
        }
    }

    public void removeAttribute(String name) {
        checkValid();
        Object old = attributes.remove(name);
        if (old instanceof HttpSessionBindingListener) {
            ((HttpSessionBindingListener) old).valueUnbound(new HttpSessionBindingEvent(this, name, old));
        }
    }

    @Deprecated
    public Object getValue(String name) {
        return getAttribute(name);
    }

    @Deprecated
    public String[] getValueNames() {
        return Collections.list(getAttributeNames()).toArray(new String[0]);
    }

    @Deprecated
    public void putValue(String name, Object value) {
        setAttribute(name, value);
    }

    @Deprecated
    public void removeValue(String name) {
        removeAttribute(name);
    }

    /**
     * Unbinds all attributes; the session is then no longer usable.
     */
    public void invalidate() {
        checkValid();
        // The keySet of a ConcurrentHashMap tolerates removal during iteration. The session is
        // marked invalid only afterwards, because removeAttribute checks validity.
        for (String name : attributes.keySet()) {
            removeAttribute(name);
        }
        valid = false;
    }

    /** @return true: no browser has ever joined the session */
    public boolean isNew() {
        checkValid();
        return true;
    }

    private void checkValid() {
        if (!valid) {
            throw new IllegalStateException("The session " + id + " has been invalidated");
        }
    }
}
