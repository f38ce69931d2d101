package com.talrero.caf.faces.component;

import com.talrero.caf.faces.bean.BaseCompositeViewControlPageBean;
import com.talrero.caf.faces.view.cache.BaseCachedBuilder;
import com.talrero.caf.faces.view.xml.IBindingExpressionReWriter;
import com.talrero.caf.faces.view.xml.InternalXMLViewLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.el.ValueExpression;
import javax.faces.component.NamingContainer;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * A control made of a view: a Facelets fragment on the class path (a <code>.view</code> file) whose components become
 * the control's children, and a page bean the view binds to.
 * <p>
 * The control's tag handler ({@link DynamicControlHandler}) loads the view when the tag first builds the control (in
 * each build of the page) and sets the attribute <code>__viewLoaded</code>. In the view, the names of
 * {@link #getPageNamesToReplaceInBindingExpressions()} (the page bean's name by default) stand for the control's own
 * page bean, which EL finds under {@link #getScopedVariableName()} in each request; so several controls of a kind on
 * one page each have their own bean. The page bean is made by {@link #createPageBean()} and kept in the control's
 * state; a {@link BaseCompositeViewControlPageBean} is called in the phases of the requests.
 * <p>
 * Properties set before the view is loaded wait in the deferred properties map; {@link #applyDeferredProperties()}
 * applies them once it is loaded.
 */
public abstract class AbstractCompositeViewControl extends UIComponentBase implements NamingContainer {
    /** attribute set once the control's view is loaded */
    protected static final String VIEW_LOADED = "__viewLoaded";

    /** properties set before the view was loaded, to apply once it is */
    protected Map<Serializable, Object> _deferredPropertiesMap;

    protected String fViewResourcePath;
    private String fPageBeanName;
    protected Serializable fPageBean;
    private String fScopedVariableName;

    /**
     * @param viewResourcePath the path of the control's view on the class path
     * @param pageBeanName the name the view gives the page bean
     */
    public AbstractCompositeViewControl(String viewResourcePath, String pageBeanName) {
        fViewResourcePath = viewResourcePath;
        fPageBeanName = pageBeanName;
    }

    @Override
    public String getFamily() {
        return "com.talrero.caf.faces.CompositeViewControl";
    }

    /**
     * @return a new page bean for the control
     */
    protected abstract Serializable createPageBean();

    /**
     * @return the control's page bean, made when first asked for, and found by EL in this request
     */
    public Object getInternalPageBean() {
        // Made once. It is kept in the control's state, so later requests reuse this same
        // instance.
        if (fPageBean == null) {
            fPageBean = createPageBean();
        }
        FacesContext ctx = getFacesContext();
        // Compares by identity. Request attributes end with the request, so the bean is put back
        // on its first use in each request.
        if (ctx != null && ctx.getExternalContext().getRequestMap().get(getScopedVariableName()) != fPageBean) {
            associateControlWithBean(fPageBean);
        }
        return fPageBean;
    }

    /**
     * @return the name the view gives the page bean
     */
    public String getInternalPageBeanName() {
        return fPageBeanName;
    }

    /**
     * @return the name of the request attribute under which EL finds the control's page bean; the same in every
     *         request to the page
     */
    public String getScopedVariableName() {
        // Cached, and saved in the state, so the name stays fixed for the life of the view.
        if (fScopedVariableName == null) {
            Object mark = getAttributes().get(InternalXMLViewLoader.FACELETS_MARK);
            // The Facelets mark is the same in every build of the page. Without a mark a random
            // UUID is used, and it stays fixed only because the name is cached and saved.
            Object unique = (mark != null) ? mark : UUID.randomUUID();
            // Characters outside [A-Za-z0-9_] become underscores so the name is an EL identifier;
            // e.g. mark "a-1/2" gives "cvc_a_1_2".
            fScopedVariableName = "cvc_" + unique.toString().replaceAll("\\W", "_");
        }
        return fScopedVariableName;
    }

    /**
     * @return whether the control's state is reset each time it is shown (the attribute <code>refreshOnShow</code>,
     *         true by default)
     */
    public boolean isRefreshOnShow() {
        Object value = getStateHelper().eval("refreshOnShow");
        // Unset means true. Any value whose text is not "true" (case ignored) means false.
        return value == null || Boolean.parseBoolean(value.toString());
    }

    public void setRefreshOnShow(boolean refreshOnShow) {
        getStateHelper().put("refreshOnShow", refreshOnShow);
    }

    /**
     * Called once the control's view is loaded and the tag's own children are built, in each build of the page:
     * controls set up their view's components here.
     */
    public void populateInitialComponents() {
    }

    /**
     * Loads the view when it is not yet loaded.
     */
    protected void ensureViewLoaded() {
        // Only the key's presence counts, so the view is loaded at most once while the attribute
        // is kept.
        if (!getAttributes().containsKey(VIEW_LOADED)) {
            loadView(fViewResourcePath);
        }
    }

    /**
     * Builds the view's components as the control's children, the page bean names rewritten to the control's page
     * bean; sets the attribute <code>__viewLoaded</code>, and applies the deferred properties.
     */
    protected void loadView(String viewResourcePath) {
        // The rewriter is a static setting of the builder. The previous one is put back in
        // finally, so a failed load leaves no rewriter of this control behind. A nested control's
        // load puts this control's rewriter back the same way.
        IBindingExpressionReWriter oldReWriter = BaseCachedBuilder.getBindingExpressionReWriter();
        BaseCachedBuilder.setBindingExpressionReWriter(new BindingExpressionReWriter(this));
        try {
            // Makes the bean and puts it under the scoped name before the view's components are
            // built.
            getInternalPageBean();
            UIViewRoot view = InternalXMLViewLoader.createView(getFacesContext(), viewResourcePath);
            // Copied first: adding a component here removes it from the view root's children,
            // which would change the list being read.
            getChildren().addAll(new ArrayList<UIComponent>(view.getChildren()));
        } finally {
            BaseCachedBuilder.setBindingExpressionReWriter(oldReWriter);
        }
        // Set only after a build that did not throw. A failed load leaves it unset, so the next
        // call tries again.
        getAttributes().put(VIEW_LOADED, Boolean.TRUE);
        // Deferred properties are applied only once the view's components exist.
        applyDeferredProperties();
    }

    /**
     * @return the names that stand for the control's page bean in the bindings of its view
     */
    protected Set<String> getPageNamesToReplaceInBindingExpressions() {
        return Collections.singleton(getInternalPageBeanName());
    }

    /**
     * @return the properties set before the view was loaded
     */
    public Map<Serializable, Object> getDeferredPropertiesMap() {
        if (_deferredPropertiesMap == null) {
            _deferredPropertiesMap = new HashMap<Serializable, Object>();
        }
        return _deferredPropertiesMap;
    }

    /**
     * Applies the deferred properties named by text: a value expression is set as the control's value expression,
     * another value as its attribute. Subclasses apply the keys of their own.
     */
    protected void applyDeferredProperties() {
        if (_deferredPropertiesMap == null) {
            return;
        }
        // Iterates a copy, as the loop removes entries. Keys that are not text stay in the map for
        // subclasses.
        for (Serializable key : new HashSet<Serializable>(_deferredPropertiesMap.keySet())) {
            if (key instanceof String) {
                Object value = _deferredPropertiesMap.remove(key);
                if (value instanceof ValueExpression) {
                    setValueExpression((String) key, (ValueExpression) value);
                } else {
                    getAttributes().put((String) key, value);
                }
            }
        }
    }

    /**
     * Loads the view when it is not yet loaded, and associates the control with its page bean.
     */
    public void associateControlWithBean() {
        ensureViewLoaded();
        associateControlWithBean((Serializable) getInternalPageBean());
    }

    /**
     * Makes the bean the control's page bean, found by EL under {@link #getScopedVariableName()} in this request.
     */
    public void associateControlWithBean(Serializable pageBean) {
        fPageBean = pageBean;
        // The request map lasts one request, so this runs again in each request, through
        // getInternalPageBean or restoreState.
        getFacesContext().getExternalContext().getRequestMap().put(getScopedVariableName(), pageBean);
        if (pageBean instanceof BaseCompositeViewControlPageBean) {
            ((BaseCompositeViewControlPageBean) pageBean).setCompositeViewNamingContainer(this,
                    getScopedVariableName());
        }
    }

    /**
     * The page bean and the deferred properties are saved in every request, as they change after the page's build.
     */
    @Override
    public Object saveState(FacesContext ctx) {
        // restoreState reads these by index; keep the two orders in step.
        return new Object[] { super.saveState(ctx), fPageBean, _deferredPropertiesMap, fScopedVariableName };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void restoreState(FacesContext ctx, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(ctx, values[0]);
        _deferredPropertiesMap = (Map<Serializable, Object>) values[2];
        // Restored before the bean is associated. Otherwise associateControlWithBean would make a
        // new name, and the view's rewritten expressions would not find the bean.
        fScopedVariableName = (String) values[3];
        // Puts the bean in the request map as soon as the view is restored, before later phases
        // evaluate EL.
        if (values[1] != null) {
            associateControlWithBean((Serializable) values[1]);
        }
    }

    /**
     * Rewrites the names the control's view gives its page bean to the control's scoped variable.
     */
    public static class BindingExpressionReWriter implements IBindingExpressionReWriter {
        private final Set<String> fNames;
        private final String fVariable;

        public BindingExpressionReWriter(AbstractCompositeViewControl control) {
            // The names and the variable are read once, when the rewriter is made.
            fNames = control.getPageNamesToReplaceInBindingExpressions();
            fVariable = control.getScopedVariableName();
        }

        public String reWriteVariable(String name) {
            // Null leaves the name as it is.
            return fNames.contains(name) ? fVariable : null;
        }
    }
}
