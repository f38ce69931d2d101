package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.data.IContentProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * The page bean of a composite view control: the bean the control's view binds to. It reads the control's
 * properties, finds the components of the control's view, and is called in the phases of the requests that process
 * the control (see {@link #setCompositeViewNamingContainer(UIComponent, String)}).
 */
public class BaseCompositeViewControlPageBean extends BaseFacesBean {
    private static final long serialVersionUID = 1L;

    /**
     * Request attribute: the page beans of the view's controls, by the name under which EL finds them, in the order
     * of the controls in the view.
     */
    private static final String PAGE_BEANS = BaseCompositeViewControlPageBean.class.getName() + ".pageBeans";

    /** the control (a naming container) whose view binds to this bean */
    protected transient UIComponent fCompositeNamingContainer;

    /**
     * @return the local value when it is set; else the control's property, attribute or value expression of the
     *         name; else the default value; converted to the type
     */
    public Object getPropertyOrBindingValue(String name, Class<?> type, Object localValue, Object defaultValue) {
        // The lookup order is that of ComponentUtils: local value, the control's property,
        // attribute or binding, then the default.
        Object value = ComponentUtils.getPropertyOrBindingValue(getFacesContext(), fCompositeNamingContainer, name,
                localValue, defaultValue);
        // A null is returned as null, because EL coercion would turn it into a type's empty value,
        // such as an empty string or 0.
        return (value != null) ? getFacesContext().getApplication().getExpressionFactory().coerceToType(value, type)
                : null;
    }

    /**
     * @return the client ids of the components of the control's view, by component id:
     *         <code>#{bean.clientIds.someTable}</code>
     */
    public IContentProvider getClientIds() {
        // A new provider is made on each call; it resolves ids when asked, against the current
        // view.
        return new IContentProvider() {
            public Object[] getPropertyKeys() {
                // No keys are listed: client ids can only be looked up by id, never enumerated.
                return new Object[0];
            }

            public Class<?> getType(Object id) {
                return String.class;
            }

            public Object getValue(Object id) {
                UIComponent c = findComponentInRoot(String.valueOf(id));
                // null when the control's view has no component of that id.
                return (c != null) ? c.getClientId(getFacesContext()) : null;
            }

            public boolean hasProperty(Object id) {
                return findComponentInRoot(String.valueOf(id)) != null;
            }
        };
    }

    /**
     * @return the control whose view binds to this bean
     */
    public UIComponent getCompositeViewNamingContainer() {
        return fCompositeNamingContainer;
    }

    /**
     * Makes the bean the one of the control, in this request: the bean is called in the phases of the view from now
     * on, instead of a bean the control had before under the same name.
     *
     * @param container the control
     * @param name the name under which EL finds the bean
     */
    public void setCompositeViewNamingContainer(UIComponent container, String name) {
        fCompositeNamingContainer = container;
        FacesContext ctx = getFacesContext();
        // Replaces a bean registered under the same name; a LinkedHashMap keeps the key's first
        // position, so the call order stays that of the first registration.
        getPageBeans(ctx).put(name, this);
        UIViewRoot root = ctx.getViewRoot();
        // Without a view the bean is registered, but no listener is added to call it.
        if (root != null) {
            // Only one listener per view is added, because it calls every registered bean; a
            // second listener would call each bean twice.
            for (PhaseListener listener : root.getPhaseListeners()) {
                if (listener instanceof PhaseCallbacks) {
                    return;
                }
            }
            root.addPhaseListener(new PhaseCallbacks());
        }
    }

    /**
     * Searches the control's view; outside a control, the view of the page.
     */
    @Override
    public UIComponent findComponentInRoot(String id) {
        // With no control set, the bean searches the whole page as the base bean does.
        return (fCompositeNamingContainer != null) ? findComponent(fCompositeNamingContainer, id)
                : super.findComponentInRoot(id);
    }

    /**
     * Called before the actions of the request are invoked.
     */
    protected void beforeInvokeApplication() {
    }

    /**
     * Called after the actions of the request were invoked.
     */
    protected void afterInvokeApplication() {
    }

    /**
     * Called after the values of the request were put in the model.
     */
    protected void afterUpdateModelValues() {
    }

    /**
     * Called before the view is rendered.
     */
    protected void beforeRenderResponse() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, BaseCompositeViewControlPageBean> getPageBeans(FacesContext ctx) {
        // The request map scopes the registered beans to one request.
        Map<String, Object> requestMap = ctx.getExternalContext().getRequestMap();
        Object beans = requestMap.get(PAGE_BEANS);
        if (beans == null) {
            // Insertion order is kept so that beans are called in the order of their controls.
            beans = new LinkedHashMap<String, BaseCompositeViewControlPageBean>();
            requestMap.put(PAGE_BEANS, beans);
        }
        return (Map<String, BaseCompositeViewControlPageBean>) beans;
    }

    /**
     * The listener of a view's phases that calls the page beans of the view's controls, in the order of the controls.
     */
    private static class PhaseCallbacks implements PhaseListener {
        private static final long serialVersionUID = 1L;

        public PhaseId getPhaseId() {
            // ANY_PHASE delivers before and after events of every phase; the callbacks pick the
            // phases they need.
            return PhaseId.ANY_PHASE;
        }

        public void beforePhase(PhaseEvent event) {
            for (BaseCompositeViewControlPageBean bean : beans(event)) {
                if (event.getPhaseId() == PhaseId.INVOKE_APPLICATION) {
                    bean.beforeInvokeApplication();
                } else if (event.getPhaseId() == PhaseId.RENDER_RESPONSE) {
                    bean.beforeRenderResponse();
                }
            }
        }

        public void afterPhase(PhaseEvent event) {
            for (BaseCompositeViewControlPageBean bean : beans(event)) {
                if (event.getPhaseId() == PhaseId.UPDATE_MODEL_VALUES) {
                    bean.afterUpdateModelValues();
                } else if (event.getPhaseId() == PhaseId.INVOKE_APPLICATION) {
                    bean.afterInvokeApplication();
                }
            }
        }

        private static Iterable<BaseCompositeViewControlPageBean> beans(PhaseEvent event) {
            // Iterates over a copy, so a callback that registers a bean does not change the map
            // during the loop.
            return new ArrayList<BaseCompositeViewControlPageBean>(getPageBeans(event.getFacesContext()).values());
        }
    }
}
