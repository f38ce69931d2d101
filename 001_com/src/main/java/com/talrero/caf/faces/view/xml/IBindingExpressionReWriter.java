package com.talrero.caf.faces.view.xml;

/**
 * Rewrites the names of the bindings of a view while it is loaded: a name the view uses for its page bean stands for
 * the variable under which the page bean of the control that loads the view is found.
 */
public interface IBindingExpressionReWriter {
    /**
     * @return the variable the name stands for in the view's bindings, or null to leave the name as it is
     */
    String reWriteVariable(String name);
}
