package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.context.ContextUtils;

import java.io.Serializable;
import java.util.Iterator;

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
        UIComponent found = null;
        if (base == null) {
            return null;
        }
        try {
            found = base.findComponent(id);
        } catch (IllegalArgumentException e) {
            // a part of the id names a component that is not a naming container: search the tree
        }
        for (Iterator<UIComponent> it = base.getFacetsAndChildren(); found == null && it.hasNext();) {
            UIComponent child = it.next();
            found = id.equals(child.getId()) ? child : findComponent(child, id);
        }
        return found;
    }
}
