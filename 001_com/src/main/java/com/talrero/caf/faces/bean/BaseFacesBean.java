package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;

import java.io.Serializable;

import javax.el.ValueExpression;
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
        return createValueExpression(expression).getValue(getFacesContext().getELContext());
    }

    public ValueExpression createValueExpression(String expression) {
        FacesContext ctx = getFacesContext();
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
}
