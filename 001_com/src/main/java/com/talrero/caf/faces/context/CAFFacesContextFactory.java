package com.talrero.caf.faces.context;

import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Creates faces contexts for requests that the FacesServlet does not serve.
 */
public class CAFFacesContextFactory {
    private CAFFacesContextFactory() {
    }

    /**
     * Creates a faces context through the faces context factory of JSF, with the default lifecycle, as the
     * FacesServlet does; it becomes the thread's current context until it is released.
     *
     * @throws IllegalStateException when JSF is not set up for the thread's context class loader
     */
    public static FacesContext createContext(ServletContext context, HttpServletRequest request,
            HttpServletResponse response) {
        // Both factories come from FactoryFinder for the thread's context class loader, so this
        // must run with the web application's class loader set.
        FacesContextFactory contextFactory = (FacesContextFactory) FactoryFinder
                .getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
        LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder
                .getFactory(FactoryFinder.LIFECYCLE_FACTORY);
        Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
        // The new context becomes FacesContext.getCurrentInstance(). The caller must release() it,
        // best in a finally, or the thread keeps it.
        return contextFactory.getFacesContext(context, request, response, lifecycle);
    }
}
