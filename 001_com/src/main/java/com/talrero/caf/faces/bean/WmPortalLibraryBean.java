/*
 * Supplies the portal resource bundle as a content provider: each call locates the bundle through
 * the current Faces context and wraps it in a new delegating provider, so a lookup such as
 * resourceBundle['key'] reaches that bundle.
 */
package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.IContentProvider;

import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

public class WmPortalLibraryBean extends StandardLibraryBean{
    public IContentProvider getResourceBundle() {
        // find the correct bundle from context
        FacesContext ctx = FacesContext.getCurrentInstance();
        ResourceBundle b = ContextUtils.findBundle(ctx,
                "com.talrero.caf.faces.resources.FacesPortalResources");

        return new DelegatingAppResourceBundleContentProvider(b);
    }
}
