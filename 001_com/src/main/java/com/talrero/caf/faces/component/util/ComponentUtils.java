package com.talrero.caf.faces.component.util;

import com.sun.faces.application.MethodBindingMethodExpressionAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.MethodExpression;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.component.UIForm;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;

/**
 * Helpers for the components of a view: finding, copying and moving them, and reading their properties.
 */
@SuppressWarnings("deprecation")
public class ComponentUtils {
    private ComponentUtils() {
    }

    /**
     * @param id a component id, or a client id relative to the base's naming container
     * @return the component under the base (the base included) with that id or relative client id, or null
     */
    public static UIComponent findComponent(FacesContext ctx, UIComponent base, String id) {
        UIComponent found = null;
        if (base == null) {
            return null;
        }
        try {
            found = base.findComponent(id);
        } catch (IllegalArgumentException e) {
            // a part of the id names a component that is not a naming container: search the tree
        }
        // When the lookup finds nothing, facets and children are searched depth first for a
        // component whose own id equals the whole id. A relative client id with separators
        // therefore matches only through the lookup.
        for (Iterator<UIComponent> it = base.getFacetsAndChildren(); found == null && it.hasNext();) {
            UIComponent child = it.next();
            found = id.equals(child.getId()) ? child : findComponent(ctx, child, id);
        }
        return found;
    }

    /**
     * Copies the component with its state (attributes, value expressions, listeners), its facets and its children;
     * the copy keeps the ids. Transient components (template text) are left out.
     *
     * @return the copy, not yet in a view
     */
    public static UIComponent copyComponent(FacesContext ctx, UIComponent c) throws Exception {
        // The component class needs an accessible no-argument constructor. Otherwise the
        // reflective exception goes to the caller.
        UIComponent copy = c.getClass().getDeclaredConstructor().newInstance();
        boolean initialStateMarked = c.initialStateMarked();
        if (initialStateMarked) {
            // the whole state, not only what changed since the view was built
            c.clearInitialState();
        }
        try {
            copy.restoreState(ctx, c.saveState(ctx));
        } finally {
            // Marking again keeps the original on partial state saving. The finally does this even
            // when restoring the copy fails.
            if (initialStateMarked) {
                c.markInitialState();
            }
        }
        // Because the ids are kept, a copy placed in the same naming container as the original
        // gives two components with one client id.
        copy.setId(c.getId());
        copy.setRendererType(c.getRendererType());
        for (Map.Entry<String, UIComponent> facet : c.getFacets().entrySet()) {
            if (!facet.getValue().isTransient()) {
                copy.getFacets().put(facet.getKey(), copyComponent(ctx, facet.getValue()));
            }
        }
        for (UIComponent child : c.getChildren()) {
            if (!child.isTransient()) {
                copy.getChildren().add(copyComponent(ctx, child));
            }
        }
        return copy;
    }

    /**
     * @return the form the component is in, or null
     */
    public static UIComponent getForm(FacesContext ctx, UIComponent c) {
        UIComponent parent = c;
        while (parent != null && !(parent instanceof UIForm)) {
            parent = parent.getParent();
        }
        return parent;
    }

    /**
     * Replaces the forms among the component's children by their own children, so that the component can be put in
     * another form.
     *
     * @param deep whether the forms deeper in the tree are replaced too
     */
    public static void stripForms(UIComponent c, boolean deep) {
        List<UIComponent> children = c.getChildren();
        for (int i = 0; i < children.size(); i++) {
            UIComponent child = children.get(i);
            if (child instanceof UIForm) {
                // The children are copied first: adding a component to a new parent takes it out
                // of the old parent's list, which would change while being read.
                List<UIComponent> formChildren = new ArrayList<UIComponent>(child.getChildren());
                children.remove(i);
                // Decrementing i makes the loop look at index i again, now the form's first child.
                // So forms directly inside forms are stripped even when deep is false. An empty
                // form just disappears.
                children.addAll(i--, formChildren);
            } else if (deep) {
                stripForms(child, true);
            }
        }
    }

    /**
     * Makes the component and those under it forget the client ids they worked out before they were moved or
     * copied, so that they work them out again from their new place.
     */
    public static void clearShadowComponentMap(FacesContext ctx, UIComponent c) {
        // Setting the same id again makes the component drop its cached client id.
        c.setId(c.getId());
        if (c instanceof UIData) {
            // a data table keeps the client id it first worked out, whatever its id becomes
            for (String name : new String[] { "baseClientId", "clientIdBuilder" }) {
                try {
                    // These are private fields of the JSF implementation's UIData. When they are
                    // not there, the reflective failure becomes a FacesException.
                    Field field = UIData.class.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(c, null);
                } catch (ReflectiveOperationException e) {
                    throw new FacesException(e);
                }
            }
        }
        for (Iterator<UIComponent> it = c.getFacetsAndChildren(); it.hasNext();) {
            clearShadowComponentMap(ctx, it.next());
        }
    }

    /**
     * @return the method expression as a method binding, or null
     */
    public static MethodBinding wrapExpression(MethodExpression me) {
        return (me != null) ? new MethodBindingMethodExpressionAdapter(me) : null;
    }

    /**
     * @return the local value when it is set; else the component's property, attribute or value expression of the
     *         name; else the default value
     */
    public static Object getPropertyOrBindingValue(FacesContext ctx, UIComponent c, String name, Object localValue,
            Object defaultValue) {
        // Any non-null local value wins, even one equal to the default.
        if (localValue != null) {
            return localValue;
        }
        // The attributes map looks up the property first, then the attribute, then the value
        // expression.
        Object value = (c != null) ? c.getAttributes().get(name) : null;
        return (value != null) ? value : defaultValue;
    }
}
