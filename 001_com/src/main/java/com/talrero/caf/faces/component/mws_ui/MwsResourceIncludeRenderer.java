/*
 * Renders an MwsResourceInclude by handing its output to a portal sub-renderer for a chosen
 * resource. encodeBegin takes the resource from the component's uri or from the user context. It
 * then picks the sub-renderer from the renderer name, a context attribute, or the presentation
 * manager's default. It collects the request, response, set attributes and child parameters into a
 * property map and calls subrender into the JSF response writer. During that call the user context
 * and resource resolver point at the chosen resource. Failures become faces messages or are passed
 * to ContextUtils.error.
 */
package com.talrero.caf.faces.component.mws_ui;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.component.portleturl.Parameter;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.render.html.output.BaseHtmlOutputRenderer;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.ICurrentResourceResolver;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.ISubRenderer;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@FacesRenderer(rendererType = "com.talrero.resource.renderer", componentFamily = "javax.faces.Output")
public class MwsResourceIncludeRenderer extends BaseHtmlOutputRenderer 
{
    public void encodeBegin(FacesContext facesContext, 
                            UIComponent component) throws IOException 
    {
        try {
            // The cast assumes this renderer is attached only to MwsResourceInclude; any other
            // component throws ClassCastException, which the outer catch takes.
            MwsResourceInclude control = (MwsResourceInclude)component;
            IContextProvider contextProvider = (IContextProvider)
                    PortalSystem.getComponentProvider(IContextProvider.class);
            IContext userContext = contextProvider.acquireContext(true);
            IURI currentResource = null;
            ISubRenderer subRenderer = null;
            String uri = control.getUri();
            // A non-empty uri attribute selects an explicit resource by path; otherwise the
            // resource currently set on the user context is used.
            if (StringTools.notEmpty(uri)) {
                currentResource = 
                        PortalSystem.getPortalSystem().resolveURIByPath(uri);
            }
            else {
                currentResource = userContext.getCurrentResource();
            }
            String subrenderer = control.getRenderer();
            // The sub-renderer is chosen three ways: an explicit renderer name wins; with neither
            // renderer nor uri the shell template's sub-renderer attribute is reused; with only a
            // uri the presentation manager resolves a default for that resource.
            if (StringTools.notEmpty(subrenderer)) {
                IWebApplication webApplication = 
                    (IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
                IPresentationManager presentationManager = 
                        webApplication.getPresManager();
                IComponent presComponent = 
                    presentationManager.getComponent(subrenderer);
                // A name that resolves to nothing, or to a component that is not an ISubRenderer,
                // leaves subRenderer null, so the later "failed to find renderer" message is added
                // as well.
                if (presComponent != null) {
                    if (presComponent instanceof ISubRenderer) {
                        subRenderer = (ISubRenderer)presComponent;
                    }
                    else {
                        facesContext.addMessage(control.getClientId(),
                                                new FacesMessage("The specified renderer does not implement the ISubRenderer interface.", 
                                                                 subrenderer));
                    }
                }
            }
            else if(StringTools.isEmpty(uri)) {
                subRenderer = (ISubRenderer)userContext.
                        getAttribute("shell.template.subrenderer", 0);
            }
            else {
                IWebApplication webApplication = 
                    (IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
                
                IPresentationManager presentationManager = 
                        webApplication.getPresManager();
                subRenderer = presentationManager.resolveDefaultSubRenderer(userContext, 
                                                                            currentResource);
            }
            if (subRenderer != null) {
                ResponseWriter responseWriter = facesContext.getResponseWriter();
                // These properties are passed to subrender; later puts replace earlier ones, so
                // set attributes and child parameters can override the request and response
                // entries.
                Map<String,Object> properties = new HashMap<String,Object>();
                HttpServletRequest httpRequest = 
                    (HttpServletRequest)facesContext.getExternalContext().getRequest();
                HttpServletResponse httpResponse = 
                    (HttpServletResponse)facesContext.getExternalContext().getResponse();
                properties.put("request", httpRequest);
                properties.put("response", httpResponse);
                Map<String, Object> attributes = control.getAttributes();
                Object obj = 
                    attributes.get(UIComponentBase.class.getName() + ".attributesThatAreSet");
                // JSF keeps the names of explicitly set attributes under this key; each named
                // attribute is copied by name, and a value that is not a List is ignored.
                if (obj instanceof List) {
                    List<String> list = (List<String>)obj;
                    for (String key : list) {
                        Object value = attributes.get(key);
                        properties.put(key, value);
                    }
                }
                List<UIComponent> children = control.getChildren();
                for (UIComponent uiComponent : children) {
                    // Parameter children are namespaced, e.g. name "title" becomes key
                    // "portlet.property.title"; plain UIParameter children keep their name as the
                    // key.
                    if (uiComponent instanceof Parameter) {
                        Parameter param = (Parameter)uiComponent;
                        properties.put(String.format("%s%s", "portlet.property.", 
                                                     param.getName()), 
                                       param.getValue());
                    }
                    else if (uiComponent instanceof UIParameter) {
                        UIParameter param = (UIParameter)uiComponent;
                        properties.put(param.getName(), 
                                       param.getValue());
                    }
                }
                
                IWebApplication webApplication = 
                    (IWebApplication)PortalSystem.getComponentProvider(IWebApplication.class);
                ICurrentResourceResolver resolver = webApplication.getCurrentResourceResolver();
                // Snapshot the current resource, the resolver resource and the portlet attribute
                // so the finally block can put them back after the nested render.
                IURI oldCurrentResource = userContext.getCurrentResource();
                IURI oldResolverResource = resolver.getCurrentResource();
                Object oldPortletAttr = userContext.getAttribute("portlet", 0);
                try {
                    // The portlet attribute is cleared, and both current-resource holders point at
                    // the target resource, only while subrender runs.
                    userContext.removeAttribute("portlet", 0);
                    userContext.setCurrentResource(currentResource);
                    resolver.setCurrentResource(currentResource);
                    subRenderer.subrender(httpRequest, httpResponse, (Writer)responseWriter, 
                                          userContext, currentResource, properties); 
                }
                finally {
                    // Restored in finally so a throwing sub-renderer does not leave the context
                    // pointing at the included resource.
                    userContext.setAttribute("portlet", oldPortletAttr, 0);
                    userContext.setCurrentResource(oldCurrentResource);
                    resolver.setCurrentResource(oldResolverResource);
                }
            }
            else {
                // The detail is the renderer name, which is null when the renderer attribute was
                // empty.
                facesContext.addMessage(control.getClientId(),
                                        new FacesMessage("failed to find renderer", subrenderer));
            }
        } catch (Exception e) {
            // Any exception from lookup or rendering stops here and goes to ContextUtils.error
            // instead of leaving encodeBegin.
            ContextUtils.error(e);
        }
    }
    
    
    /**
     * Writes nothing; all markup for this component is produced in encodeBegin.
     */
    public void encodeEnd(FacesContext context, 
                          UIComponent component) throws IOException 
    {
    }
    
    
}
