package com.talrero.caf.faces.component.search;

import com.sun.faces.facelets.tag.MethodRule;
import com.talrero.caf.faces.component.DynamicControlHandler;
import com.talrero.caf.faces.search.query.ISearchQuery;

import java.util.Map;

import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.MetaRuleset;

/**
 * The tag handler of the controls that hold a search bar: their attributes that name the search bar's actions (as
 * method expressions, or under the old <code>...Action</code> names as method bindings) are set as methods.
 */
public class SearchBarHandler extends DynamicControlHandler {
    /** the actions that take no arguments and return an outcome */
    private static final String[] ACTIONS = { "saveQuery", "clearForm", "changeActiveSavedSearch", "deleteSaved",
        "updateSavedQuery", "persistSearchOptions", "cancelSearchOptions" };

    public SearchBarHandler(ComponentConfig config) {
        super(config);
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected MetaRuleset createMetaRuleset(Class type) {
        MetaRuleset metaRuleset = super.createMetaRuleset(type);
        // The parameter types match the documented signature ISearchQuery m(String keywords, Map
        // refineFields).
        Class[] buildQueryParams = { String.class, Map.class };
        metaRuleset.addRule(new MethodRule("buildQueryStringActionExpression", ISearchQuery.class, buildQueryParams));
        // The old name gets the same rule, so a page may use either name.
        metaRuleset.addRule(new MethodRule("buildQueryStringAction", ISearchQuery.class, buildQueryParams));
        for (String action : ACTIONS) {
            // Each action is registered under its new "...ActionExpression" and old "...Action"
            // name, with no arguments and a String outcome.
            metaRuleset.addRule(new MethodRule(action + "ActionExpression", String.class, new Class[0]));
            metaRuleset.addRule(new MethodRule(action + "Action", String.class, new Class[0]));
        }
        return metaRuleset;
    }
}
