package com.talrero.caf.faces.bean;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.util.LogUtils;

import java.io.Serializable;

import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Base of the beans of faces pages: the faces context, EL and the components of the view.
 */
public class BaseFacesBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public BaseFacesBean() {
    }

    public FacesContext getFacesContext() {
        return FacesContext.getCurrentInstance();
    }

    /**
     * @return the value of the EL expression (e.g. <code>#{bean.property}</code>)
     */
    public Object resolveExpression(String expression) {
        // A new expression is built on each call. A malformed expression throws an ELException to
        // the caller.
        return createValueExpression(expression).getValue(getFacesContext().getELContext());
    }

    public ValueExpression createValueExpression(String expression) {
        FacesContext ctx = getFacesContext();
        // The expected type is Object, so the value comes back as EL resolves it, with no
        // coercion.
        return ctx.getApplication().getExpressionFactory().createValueExpression(ctx.getELContext(), expression,
                Object.class);
    }

    /**
     * Logs the error and shows it on the page.
     */
    public void error(Throwable t) {
        ContextUtils.error(t);
    }

    /**
     * @return the component of the view with that id or relative client id, or null
     */
    public UIComponent findComponentInRoot(String id) {
        return findComponent(getFacesContext().getViewRoot(), id);
    }

    /**
     * @return the component with that id or relative client id under the base component, or null
     */
    public UIComponent findComponent(UIComponent base, String id) {
        return ComponentUtils.findComponent(getFacesContext(), base, id);
    }

    /**
     * Logs the error, without showing it on the page.
     */
    public void log(Throwable t) {
        LogUtils.log(t);
    }

    /**
     * Sets properties of a bean that this bean gives out to the values of EL expressions; a binding that fails is
     * shown on the page.
     *
     * @param bindings pairs of a property of the target and the expression of its value
     * @param target the bean
     * @param name the property of this bean that gives the target
     * @param b1 a flag of the caller's binding kind; unused here
     * @param b2 a flag of the caller's binding kind; unused here
     */
    public void resolveDataBinding(String[][] bindings, Object target, String name, boolean b1, boolean b2) {
        // Each binding is set on its own. A failing one is shown on the page and the rest still
        // run. binding[0] is the property and binding[1] the expression.
        for (String[] binding : bindings) {
            try {
                ObjectUtil.setPropertyValue(target, binding[0], resolveExpression(binding[1]));
            } catch (Exception e) {
                // The message names the target and the property, e.g. "searchBar.keywords: "
                // followed by the cause's message.
                error(new FacesException(name + "." + binding[0] + ": " + e.getMessage(), e));
            }
        }
    }
}
