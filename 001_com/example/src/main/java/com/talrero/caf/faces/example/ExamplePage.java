package com.talrero.caf.faces.example;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.error.ExceptionBean;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.standin.Thing;
import com.talrero.portal.system.PortalSystem;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

/**
 * The bean of the example's index page.
 */
@ManagedBean(name = "example")
@RequestScoped
public class ExamplePage {
    /**
     * @return the view of the portal resource named by the request parameter "resource" (an alias or URI;
     *         folder.public by default), or null; the portal then holds the error
     */
    public IView getResource() throws PortalException {
        String name = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("resource");
        PortalSystem ps = PortalSystem.getPortalSystem();
        // A missing parameter falls back to the alias folder.public.
        Thing thing = (Thing) ps.lookup(ps.acquireURI((name != null) ? name : "folder.public"));
        if (thing == null) {
            // The message holds the parameter as given, so it reads "null" when the default is the
            // name that was not found.
            ExceptionBean error = new ExceptionBean(new PortalException("No such resource: " + name));
            PortalSystem.getComponentProvider(IContextProvider.class).acquireContext(true)
                    .setAttribute(ExceptionBean.class.getName(), error, 0);
        }
        return (thing != null) ? thing.view() : null;
    }

    /**
     * The page's action: a piece of work of about 30 ms.
     */
    public String run() throws InterruptedException {
        // A null outcome makes JSF show the same page again.
        Thread.sleep(30);
        return null;
    }
}
