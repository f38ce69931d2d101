package com.talrero.caf.faces.bean;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Base of session-scoped beans: they release what they hold when the session lets them go.
 */
public abstract class BaseFacesSessionBean extends BaseFacesBean implements HttpSessionBindingListener {
    private static final long serialVersionUID = 1L;

    /**
     * Releases what the bean holds.
     */
    protected abstract void release();

    public void valueBound(HttpSessionBindingEvent event) {
    }

    /**
     * The container calls this when the bean is removed or replaced as a session attribute, or
     * when the session ends.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        release();
    }
}
