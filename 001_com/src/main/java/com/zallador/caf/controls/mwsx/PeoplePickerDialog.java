package com.zallador.caf.controls.mwsx;

import com.sun.faces.application.MethodExpressionMethodBindingAdapter;
import com.sun.faces.context.StateContext;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.collections.MapWrapper;
import com.talrero.caf.faces.component.AbstractCompositeViewModalDialog;
import com.talrero.caf.faces.component.ExpressionAdapterAttributesMap;
import com.talrero.caf.faces.component.search.view.SearchBarControlBean;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

/**
 * The People Picker Dialog Control enables users (with administrative privileges)
 * to browse users and roles available on the Integration Server, and select them
 * for use in assigning roles or adding them to a principals list.
 * 
 * <p>
 * Attributes:
 * 
 * <ul>
 * <li>allowStickySearch. True to persist search options between open/close, default false.
 * <li>buildQueryStringAction. Must contain a MethodExpression with a method with this signature:<br>
 *      public SearchQuery myAction() {...}<br><br>
 *
 * If this field is set, it's called when the Next button is clicked.<br><br>
 *
 * If the returned SearchQuery is null, searching is short-circuited, the Back button is disabled, and
 * the current Results view is displayed.<br><br>
 *
 * If the returned SearchQuery is non-null, the userSearchAllowed, groupSearchAllowed, and
 * roleSearchAllowed properties of the returned object determine which of the Users,
 * Groups, and Roles tabs are enabled.
 * <li>advancedSearchAvailable. True to show the Advanced tab on the People Search bar, default true. 
 * <li>advancedSearchQueryFactory. An instance of SearchQueryFactory to return 
 * the advanced search interface contents for the Advanced tab on the People Search bar. 
 * <li>asyncGoRefresh. True to refresh the results components completly during
 * asynchronous search operations where the results are being replaced, or 
 * false to only update the needed intermediate parts (scrollbar, page navigation), default false.
 * <li>cancelSearchOptionsAction. Method to invoke after canceling the advanced 
 * interface for the People Search bar, default null.
 * <li>changeActiveSavedSearchAction. The action to invoke when the active saved search tab is changed for the People Search bar, 
 * default null.
 * <li>clearFormAction. The action to invoke when the Clear Form button is clicked for the People Search bar, default null.
 * <li>clearFormButtonAvailable. True to show the Clear Form button for the People Search bar, false otherwise, default:true. 
 * <li>deleteSavedAction. The action to invoke when a saved search query is deleted for the People Search bar, default null.
 * <li>editRightPaneBody. A UIComponent that is rendered in the right side of the dialog, overwriting the list of selected &amp; available entities.
 * <li>finishAction. Must contain a MethodExpression with a method with this signature:<br>
 *      public String myAction() {...}<br><br>
 *
 * The method is called when the dialog closes via the Add Entities button, and
 * passed within a MethodExpressionEvent instance. The returned String is ignored. After
 * the method is called, the VisualMap-specified Back action is performed.
 * <li>groupSearchAllowed. True to allow searching for groups, default false.
 * <li>head. This facet will be used for a RichFaces panel header
 * <li>onclose. If you specify this property, it will automatically be added to the
 * onCompleteList of the doByRedirect calls that close the dialog.
 * <li>open. Can contain any value - the control opens when the value changes.
 * <li>refineSearchButtonAvailable. True to show the Refine Search button for the People Search bar, false otherwise, default:true. 
 * <li>rendered. If false, don't render the dialog.
 * <li>roleSearchAllowed. True to allow searching for roles, default false.
 * <li>saveSearchAvailable. True to make it possible via a dropdown menu to persist searches for the People Search bar, 
 * this requires searchOptionsManager to be implemented to persist the searches. 
 * <li>savedSearchProvider. Class that will provide saved searches for the user to complete for the People Search bar.
 * <li>searchOptionsManager. A class that implements the SavedSearchOptionsManager interface to provide management of
 * saved search options storage. 
 * <li>searchQueryFactory. Must contain a MethodExpression with a method with this signature:<br>
 *      public SearchQuery myAction(SearchQuery query) {...}<br><br>
 *
 * If this field is set, it provides an extension point for extending the fields 
 * used in a search for the People Search bar. 
 * <li>selected. A collection of user names and role names. Each entry
 * must be of the form <i>&lt;empty></i> for a DN store, or a LDAP-style DN:
 *
 * <ul>
 * <li>CN=&lt;name>,DN=&lt;domain>,&lt;dn>,&lt;cn> for long-form user DNs,
 * <li>CN=&lt;name>,DN=&lt;domain>        for short-form user DNs,
 * <li>CN=&lt;name>,&lt;dn>,&lt;cn>       for role DNs.
 * </ul>
 *
 * For example,
 *
 * <ul>
 * <li>CN=User1,DN=mydomain,dn=domains,cn=wm.security.ldap is a long-form user DN,
 * <li>CN=User1,DN=mydomain is a short-form user DN,
 * <li>CN=MyRole,dn=domains,cn=wm.security.ldap is a role DN,
 * <li>&lt;empty> is a DN store.
 * </ul>
 *
 * If this field is set, it supplies a set of pre-tagged entries to display
 * within the dialog.
 * <li>simpleSearchAvailable. True to show the Simple tab on the People Search bar, default true.
 * <li>useAsyncGoButton. True to use an asyncronous Go button, default false. 
 * <li>userSearchAllowed. True to allow searching for users, default false.
 * </ul>
 * 
 * <p>
 * This component may contain other components. Here are selected ones:
 *
 * <ul>
 * <li>buildQueryStringAction. A method invoked when a query must be performed on the People Search bar. We encourage you
 * to use the simpler buildQueryStringActionExpression.
 * <li>buildQueryStringActionExpression. A method invoked when a query must be performed on the People Search bar. Must contain a MethodExpression
 * with a method with this signature:<br>
 *      public SearchQuery myAction(String queryString, Map&lt;String,Object> properties) {...}<br><br>
 *
 * If this field is set, it's called when the Next button is clicked on the People Search Bar.<br><br>
 *
 * If the returned SearchQuery is null, searching is short-circuited, the Back button is disabled, and
 * the current Results view is displayed.<br><br>
 *
 * If the returned SearchQuery is non-null, the userSearchAllowed, groupSearchAllowed, and
 * roleSearchAllowed properties of the returned object determine which of the Principal Type toggle 
 * buttons are enabled.
 * <li>cancelButton. The Back or Cancel button - leaves facet as-is, does not change the selection.
 * <li>cancelSearchOptionsActionExpression. An expression method for canceling the advanced search interface 
 * for the People Search bar, default null.
 * <li>changeActiveSavedSearchActionExpression. An expression method invoked when the active saved search tab 
 * is changed for the People Search Bar, default null.
 * <li>clearFormActionExpression. An expression method invoked when the Clear Form button is clicked for the People Search bar, default null.
 * <li>deleteSavedActionExpression. An expression method invoked when a saved search query is deleted for the People Search bar, default null.
 * <li>editRightPane. The right hand panel of the swapbox.
 * <li>updateSavedQueryActionExpression. A method invoked when a saved query must be updated for the People Search bar, this will be invoked if a 
 * saved search tab is open and the user changes a query term that is a part of the saved search. 
 * <li>editRightPane.availablePrincipals A java.util.Collection containing all of the available users and roles. 
 * Entity objects are beans with these properties:
 * <ul>
 * <li>selected. true if user is selected, false otherwise
 * <li>key. the dn
 * <li>shortName. the short name of an internal user (null for external or roles)
 * <li>displayName. the CN if Tags is non-null (applies to users only)
 * <li>tagsDisplayValue.comma-separated list of tags that apply to the user
 * <li>role. true if this instance models a role, false if it models a user
 * </ul>
 * <li>editRightPane.selectedPrincipals A java.util.Collection containing all of the selected users and roles. 
 * Entity objects are beans with these properties:
 * <ul>
 * <li>selected. true if user is selected, false otherwise
 * <li>key. the dn
 * <li>shortName. the short name of an internal user (null for external or roles)
 * <li>displayName. the CN if Tags is non-null (applies to users only)
 * <li>tagsDisplayValue.comma-separated list of tags that apply to the user
 * <li>role. true if this instance models a role, false if it models a user
 * </ul>
 * <li>editRightPane.selectAll. Clears the current selection and then selects all available entries.
 * <li>finishButton. The OK or Finish button (closes dialog and populates selection).
 * <li>hiddenFinishButton. This button not visible to user, but it saves values from the available/selected entries table.
 * <li>nameFilterText. A span that contains a description of the applied name filter.
 * <li>persistSearchOptionsActionExpression. An expression method invoked for persisting search options
 * for the People Search bar.
 * <li>searchFilterText. A span that contains a description of the applied search filter.
 * </ul>
 */
@SuppressWarnings("deprecation")
public class PeoplePickerDialog extends AbstractCompositeViewModalDialog 
{
    private static final long                serialVersionUID           = 1L;
    public static final String               TYPE                       = "com.zallador.caf.controls.mwsx.PeoplePickerDialog";
    private Map<String, Object>               attrs                      = null;

    /**
     * Property names that are forwarded to the nested PeopleSearchBar's control bean instead of
     * being kept only on this dialog. Each constant's name() must match the attribute name
     * exactly, because fromName and the deferred-property code match on that string.
     */
    enum SearchBarPropertyKeys
    {
        advancedSearchAvailable,
        asyncGoRefresh,
        clearFormButtonAvailable,
        groupSearchAllowed,
        refineSearchButtonAvailable,
        roleSearchAllowed,
        saveSearchAvailable,
        savedSearchProvider,
        searchOptionsManager,
        searchQueryFactory,
        simpleSearchAvailable,
        useAsyncGoButton,
        userSearchAllowed;

        /**
         * Returns null for a name that isn't a constant, where valueOf would throw. Callers use
         * the null to tell a forwarded property from a plain attribute.
         */
        public static SearchBarPropertyKeys fromName(String name)
        {
            for (SearchBarPropertyKeys c : SearchBarPropertyKeys.values())
            {
                if (c.name().equals(name))
                {
                    return c;
                }
            }
            return null;
        }
    };

    /**
     * Property names that are forwarded to the nested PeopleSwapBox. As with the search bar keys,
     * the constant names must equal the attribute names.
     */
    enum SwapBoxPropertyKeys
    {
        multipleSelectionsAllowed,
        targetValue;
        
        /**
         * Same lookup as SearchBarPropertyKeys.fromName: a linear scan that returns null when the
         * name matches no constant.
         */
        public static SwapBoxPropertyKeys fromName(String name)
        {
            for (SwapBoxPropertyKeys c : SwapBoxPropertyKeys.values())
            {
                if (c.name().equals(name))
                {
                    return c;
                }
            }
            return null;
        }
    };
    
    /**
     * Keys for the search bar action hooks. Each MethodBinding-era name has an ...ActionExpression
     * partner, and the two are linked in actionExpressionKeys. The setters here store deferred
     * values under the ...ActionExpression keys.
     */
    enum SearchBarMethodBindingsKeys
    {
        @Deprecated
        buildQueryStringAction,
        @Deprecated
        saveQueryAction,
        @Deprecated
        clearFormAction,
        @Deprecated
        changeActiveSavedSearchAction,
        @Deprecated
        deleteSavedAction,
        @Deprecated
        updateSavedQueryAction,
        @Deprecated
        cancelSearchOptionsAction,
        @Deprecated
        persistSearchOptionsAction,
        buildQueryStringActionExpression,
        saveQueryActionExpression,
        clearFormActionExpression,
        changeActiveSavedSearchActionExpression,
        deleteSavedActionExpression,
        updateSavedQueryActionExpression,
        cancelSearchOptionsActionExpression,
        persistSearchOptionsActionExpression;
    }

    /**
     * Maps each MethodBinding-era attribute name to its ...ActionExpression name. Expressions
     * registered or looked up under either name then land under the same key.
     */
    private static Map<String, String> actionExpressionKeys = new HashMap<String, String>();
    static 
    {
        actionExpressionKeys.put(SearchBarMethodBindingsKeys.buildQueryStringAction.name(),
            SearchBarMethodBindingsKeys.buildQueryStringActionExpression.name());

        actionExpressionKeys.put(SearchBarMethodBindingsKeys.saveQueryAction.name(),
            SearchBarMethodBindingsKeys.saveQueryActionExpression.name());

        actionExpressionKeys.put(SearchBarMethodBindingsKeys.clearFormAction.name(),
            SearchBarMethodBindingsKeys.clearFormActionExpression.name());

        actionExpressionKeys.put(SearchBarMethodBindingsKeys.changeActiveSavedSearchAction.name(),
            SearchBarMethodBindingsKeys.changeActiveSavedSearchActionExpression.name());

        actionExpressionKeys.put(SearchBarMethodBindingsKeys.deleteSavedAction.name(),
            SearchBarMethodBindingsKeys.deleteSavedActionExpression.name());

        actionExpressionKeys.put(SearchBarMethodBindingsKeys.updateSavedQueryAction.name(),
            SearchBarMethodBindingsKeys.updateSavedQueryActionExpression.name());

        actionExpressionKeys.put(SearchBarMethodBindingsKeys.cancelSearchOptionsAction.name(),
            SearchBarMethodBindingsKeys.cancelSearchOptionsActionExpression.name());

        actionExpressionKeys.put(SearchBarMethodBindingsKeys.persistSearchOptionsAction.name(),
            SearchBarMethodBindingsKeys.persistSearchOptionsActionExpression.name());
    }

    /**
     * A facet that overrides the default popup panel for search results.
     */
    public static final String FACET_POPUP_PANEL = "popupPanel";

    /**
     * Create a new PeoplePickerDialog component.
     */
    public PeoplePickerDialog() 
    {
        // The second argument is the name the view's page bean is registered under. The renderer
        // type reuses the component type string.
        super("com/zallador/caf/controls/mwsx/PeoplePickerDialog.view", "PeoplePickerDialogBean"); //$NON-NLS-1$ //$NON-NLS-2$
        setRendererType(TYPE);
    }

    @Override
    protected void loadView(String viewResourcePath) 
    {
        // The view is loaded first and the default width is put afterwards. Map.put replaces any
        // width already present, so every view load resets it to 750px. "width" is not a forwarded
        // key, so the wrapper simply stores it.
        super.loadView(viewResourcePath);

        // go ahead and setup some component defaults
        getAttributes().put("width", "750px");
    }

    /**
     * This bean is what getControlBean casts back. It must stay a PeoplePickerDialogBean or that
     * cast fails.
     */
    protected Serializable createPageBean() 
    {
        return new PeoplePickerDialogBean();
    }

    /**
     * Exposes the control bean.
     * 
     * @return the control bean
     */
    public PeoplePickerDialogBean getControlBean() 
    {
        // May return null before the page bean exists, which is why applyValueExpression checks
        // the result before using it.
        return (PeoplePickerDialogBean) getInternalPageBean();
    }

    @Override
    public Map<String, Object> getAttributes() 
    {
        // Built once and reused, so every attribute write made through getAttributes passes
        // through the routing in put below.
        if (m_mapWrapper == null) {
            m_mapWrapper = new MapWrapper<String, Object>(super.getAttributes()) 
            {
                @Override
                public Object put(String key, Object value) 
                {
                    // A search bar property is routed to the search bar control bean, or deferred
                    // until the view exists. Either way the value is also stored in this dialog's
                    // own attributes by the final super.put.
                    SearchBarPropertyKeys spkEnum = SearchBarPropertyKeys.fromName(key);

                    if (spkEnum != null) 
                    {
                        // If the view isn't loaded yet, keep the property in the deferred properties map.
 
                        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false) 
                        {
                            getDeferredPropertiesMap().put(spkEnum, value);
                        } 
                        else 
                        {
                            // views loaded, now look for SearchBarControl to grab
                            // its values and then apply the new value to it.
 
                            UIComponent sb = findComponent("peopleSearchBar");
                            
                            // If the view is loaded but no PeopleSearchBar is found, the value is
                            // only stored as a plain attribute. It is not deferred for a later
                            // attempt.
                            if (sb instanceof PeopleSearchBar) 
                            {
                                SearchBarControlBean searchBarControlBean = ((PeopleSearchBar) sb).getControlBean();
                                
                                try 
                                {
                                    // String values go through setPropertyByString so text such as
                                    // "true" from a page tag can be converted to the bean
                                    // property's type. Other values are set as they are.
                                    if (value instanceof String) 
                                        ObjectUtil.setPropertyByString(searchBarControlBean, key, (String)value);
                                    else 
                                        ObjectUtil.setPropertyValue(searchBarControlBean, key, value);
                                }
                                catch (Exception e) 
                                {
                                    // Any reflection or conversion failure is rethrown unchecked,
                                    // so a bad attribute value surfaces during the JSF lifecycle
                                    // rather than being ignored.
                                    throw new FacesException(e);
                                }
                            }
                        }
                    }
                    else
                    {
                        // Swap box properties follow the same deferral rule, checked against the
                        // same "__viewLoaded" attribute.
                        SwapBoxPropertyKeys sbpkEnum = SwapBoxPropertyKeys.fromName(key);
                        if (sbpkEnum != null)
                        {
                            // If the view isn't loaded yet, keep the property in the deferred properties map.
    
                            if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false)
                            {
                                getDeferredPropertiesMap().put(sbpkEnum, value);
                            }
                            else
                            {
                                UIComponent sb = findComponent("peopleSwapBox");
                                if (sb instanceof PeopleSwapBox) 
                                {
                                    PeopleSwapBoxBean swapBoxControlBean = ((PeopleSwapBox) sb).getControlBean();
                                    
                                    try
                                    {
                                        // targetValue is placed on the swap box component's own
                                        // attributes, which lets the swap box apply it itself.
                                        // Only the other swap box keys are set directly on its
                                        // control bean.
                                        if (sbpkEnum == SwapBoxPropertyKeys.targetValue) // read from the swap box
                                            sb.getAttributes().put(key, value);
                                        else if (value instanceof String)
                                            ObjectUtil.setPropertyByString(swapBoxControlBean, key, (String)value);
                                        else 
                                            ObjectUtil.setPropertyValue(swapBoxControlBean, key, value);
                                    }
                                    catch (Exception e)
                                    {
                                        throw new FacesException(e);
                                    }
                                }
                            }
                        }
                    }

                    // Every key is stored in the wrapped attribute map, whether or not it was also
                    // forwarded. Reading an attribute back therefore returns the last value
                    // written.
                    return super.put(key, value);
                }
            };
        }

        // Built once over the wrapper, with the name map. The same instance is returned on every
        // later call.
        if (attrs == null) 
            attrs = new ExpressionAdapterAttributesMap(m_mapWrapper, null, actionExpressionKeys);

        return attrs;
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public void setValueBinding(String name, ValueBinding binding) 
    {
        // Remapping before storing means a binding given under a deprecated action name is kept
        // under its ...ActionExpression name. getValueExpression remaps the same way, so either
        // name reads it back.
        if (actionExpressionKeys.containsKey(name)) 
            name = actionExpressionKeys.get(name);

        super.setValueBinding(name, binding);

        // The ValueBinding is read back as a ValueExpression so it can be forwarded through the
        // same path as setValueExpression. Nothing is forwarded if no expression was stored.
        ValueExpression ve = getValueExpression(name);
        if (ve != null) 
            applyValueExpression(name, ve);
    }
    
    @Override
    public ValueExpression getValueExpression(String name) 
    {
        // Keeps lookups consistent with setValueExpression. Asking for a deprecated action name
        // returns the expression stored under its ...ActionExpression name.
        if (actionExpressionKeys.containsKey(name)) 
            name = actionExpressionKeys.get(name);

        return super.getValueExpression(name);
    }

    @Override
    public void setValueExpression(String name, ValueExpression binding) 
    {
        // The name is remapped before both storing and forwarding, so the nested component
        // receives the ...ActionExpression name.
        if (actionExpressionKeys.containsKey(name)) 
            name = actionExpressionKeys.get(name);

        super.setValueExpression(name, binding);
        // The expression is stored on this dialog first and then pushed to the nested search bar
        // or swap box. Before the view loads, it is deferred instead.
        applyValueExpression(name, binding);
    }

    /**
     * Forwards a value expression to the nested search bar or swap box when its name is one of the
     * forwarded keys. Other names are only stored on the dialog. An expression is deferred when
     * the view isn't loaded or the page bean doesn't exist yet. applyDeferredProperties calls back
     * into this method through setValueExpression, so a still-unready target simply re-defers the
     * entry.
     */
    protected void applyValueExpression(String name, ValueExpression binding) 
    {
        // check to see if the pageflow component is not loaded.
        // if not loaded, add an entry to the internal deferred
        // properties map.

        SearchBarPropertyKeys spkEnum = SearchBarPropertyKeys.fromName(name);
        if (spkEnum != null) 
        {
            if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false)
                getDeferredPropertiesMap().put(spkEnum, binding);
            else 
            {
                // Attempt to grab the page bean.  If it's not loaded yet,
                // add an entry to the deferred properties map

                PeoplePickerDialogBean controlBean = getControlBean();

                if (controlBean == null) 
                    getDeferredPropertiesMap().put(spkEnum, binding);
                else 
                {
                    // associate first, which creates the needed components
                    associateControlWithBean(controlBean);

                    // The search bar is read from the bean only after associateControlWithBean,
                    // because that call creates the nested components. If it still returns null,
                    // the expression stays only on the dialog.
                    PeopleSearchBar psb = controlBean.getPeopleSearchBar();
                    if (psb != null)
                        psb.setValueExpression(name, binding);
                }
            }
        }
        else
        {
            // Swap box expressions go through the same steps as the search bar branch, ending in
            // the page bean's PeopleSwapBox.
            SwapBoxPropertyKeys sbpkEnum = SwapBoxPropertyKeys.fromName(name);
            if (sbpkEnum != null)
            {
                // If the view isn't loaded yet, add an entry to the
                // deferred properties map
                if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false)
                    getDeferredPropertiesMap().put(sbpkEnum, binding);
                else 
                {
                    // Attempt to grab the page bean.  If it's not loaded yet,
                    // add an entry to the deferred properties map

                    PeoplePickerDialogBean controlBean = getControlBean();

                    if (controlBean == null) 
                        getDeferredPropertiesMap().put(sbpkEnum, binding);
                    else 
                    {
                        // associate first, which creates the needed components
                        associateControlWithBean(controlBean);

                        PeopleSwapBox psb = controlBean.getPeopleSwapBox();
                        if (psb != null)
                            psb.setValueExpression(name, binding);
                    }
                }
            }
        }
    }
    
    /**
     * Lazily created by getAttributes around super.getAttributes(). It holds the routing put that
     * every attribute write goes through.
     */
    protected MapWrapper<String, Object> m_mapWrapper;

    @Deprecated
    public void setBuildQueryStringAction(MethodBinding buildQueryStringMB)
    {
        // The MethodBinding is adapted to a MethodExpression, so the deprecated and current
        // setters share one storage and forwarding path.
        setBuildQueryStringActionExpression(new MethodExpressionMethodBindingAdapter(buildQueryStringMB));
    }

    /**
     * Before the view loads, the expression is held in the deferred map under its
     * ...ActionExpression key. applyDeferredProperties replays it later. After the view loads, it
     * goes straight to the search bar. The other action setters below follow the same pattern.
     */
    public void setBuildQueryStringActionExpression(MethodExpression buildQueryStringMB)
    {
        // check to see if the component is not loaded. if not loaded 
        // add an entry to the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false)
            getDeferredPropertiesMap().put(
                SearchBarMethodBindingsKeys.buildQueryStringActionExpression, buildQueryStringMB);
        else
        {
            // hook up the nested component, create if necessary
            associateControlWithBean();
            // associateControlWithBean runs first so the page bean's search bar exists before it
            // is read.
            PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
            searchBar.setBuildQueryStringActionExpression(buildQueryStringMB);
        }
    }

    @Deprecated
    public MethodBinding getBuildQueryStringAction()
    {
        // Deprecated getters return the same value as their expression-based partners, wrapped as
        // a MethodBinding.
        return ComponentUtils.wrapExpression(getBuildQueryStringActionExpression());
    }

    /**
     * Before the view loads, this reads the pending entry from the deferred map, or returns null
     * if none was set. After the view loads, it reads from the search bar. Once
     * applyDeferredProperties has replayed the entry, the deferred map no longer holds it, so only
     * the search bar's value counts.
     */
    public MethodExpression getBuildQueryStringActionExpression()
    {
        // check to see if the component is not loaded. if not loaded 
        // query the entry from the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false) 
            return (MethodExpression) getDeferredPropertiesMap().get(
                SearchBarMethodBindingsKeys.buildQueryStringActionExpression);
        
        // hook up the nested component, create if necessary
        associateControlWithBean();
        PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
        return searchBar.getBuildQueryStringActionExpression();
    }

    /**
     * Set an action expression for when the save search is pressed.
     *
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @param saveQueryMB the MethodBinding to save the Query
     */
    @Deprecated
    public void setSaveQueryAction(MethodBinding saveQueryMB) 
    {
        setSaveQueryActionExpression(new MethodExpressionMethodBindingAdapter(saveQueryMB));
    }

    /**
     * Set an action expression for when the save search is pressed.
     *
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @param saveQueryMB the MethodExpression to save the Query
     */
    public void setSaveQueryActionExpression(MethodExpression saveQueryMB) 
    {
        // check to see if the pageflow component is not loaded. if not loaded
        // add an entry to the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false)
            getDeferredPropertiesMap().put(
                SearchBarMethodBindingsKeys.saveQueryActionExpression, saveQueryMB);
        else
        {
            // hook up the nested component, create if necessary
            associateControlWithBean();
            PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
            searchBar.setSaveQueryActionExpression(saveQueryMB);
        }
    }

    /**
     * Return an action binding for when the save search is pressed.
     *
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @return MethodBinding to save the Query
     */
    @Deprecated
    public MethodBinding getSaveQueryAction() 
    {
        return ComponentUtils.wrapExpression(getSaveQueryActionExpression());
    }

    /**
     * Return an action expression for when the save search is pressed.
     *
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @return MethodExpression to save the Query
     */
    public MethodExpression getSaveQueryActionExpression() 
    {
        // check to see if the pageflow component is not loaded. if not loaded 
        // query the entry from the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false) 
            return (MethodExpression)getDeferredPropertiesMap().get(
                SearchBarMethodBindingsKeys.saveQueryActionExpression);
        
        // hook up the nested component, create if necessary
        associateControlWithBean();
        PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
        return searchBar.getSaveQueryActionExpression();
    }

    @Deprecated
    public void setClearFormAction(MethodBinding clearFormMB)
    {
        setClearFormActionExpression(new MethodExpressionMethodBindingAdapter(clearFormMB));
    }

    public void setClearFormActionExpression(MethodExpression clearFormMB)
    {
        // check to see if the pageflow component is not loaded. if not loaded 
        // add an entry to the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false)
            getDeferredPropertiesMap().put(SearchBarMethodBindingsKeys.clearFormActionExpression, clearFormMB);
        else
        {
            // hook up the nested component, create if necessary
            associateControlWithBean();
            PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
            searchBar.setClearFormActionExpression(clearFormMB);
        }
    }

    @Deprecated
    public MethodBinding getClearFormAction()
    {
        return ComponentUtils.wrapExpression(getClearFormActionExpression());
    }

    public MethodExpression getClearFormActionExpression()
    {
        // check to see if the pageflow component is not loaded. if not loaded 
        // query the entry from the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false) 
            return (MethodExpression) getDeferredPropertiesMap().get(
                SearchBarMethodBindingsKeys.clearFormActionExpression);
        
        // hook up the nested component, create if necessary
        associateControlWithBean();

        PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
        return searchBar.getClearFormActionExpression();
    }


    /**
     * Set an action expression for when the active saved search is changed.
     *
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @param changeActiveSavedSearchAction the MethodBinding to invoke
     */
    @Deprecated
    public void setChangeActiveSavedSearchAction(MethodBinding changeActiveSavedSearchAction) 
    {
        setChangeActiveSavedSearchActionExpression(new MethodExpressionMethodBindingAdapter(changeActiveSavedSearchAction));
    }

    /**
     * Set an action expression for when the active saved search is changed.
     *
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @param changeActiveSavedSearchAction the MethodExpression to invoke
     */
    public void setChangeActiveSavedSearchActionExpression(MethodExpression changeActiveSavedSearchAction) 
    {
        // check to see if the pageflow component is not loaded. if not loaded 
        // add an entry to the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false)
            getDeferredPropertiesMap().put(
                SearchBarMethodBindingsKeys.changeActiveSavedSearchActionExpression,
                    changeActiveSavedSearchAction);
        else
        {
            // hook up the nested component, create if necessary
            associateControlWithBean();
            PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
            searchBar.setChangeActiveSavedSearchActionExpression(changeActiveSavedSearchAction);
        }
    }

    /**
     * Gets an action binding for when the active saved search is changed.
     *
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @return MethodBinding invoked when the active saved search is changed
     */
    @Deprecated
    public MethodBinding getChangeActiveSavedSearchAction() 
    {
        return ComponentUtils.wrapExpression(getChangeActiveSavedSearchActionExpression());
    }

    /**
     * Gets an action expression for when the active saved search is changed.
     *
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @return MethodExpression invoked when the active saved search is changed
     */
    public MethodExpression getChangeActiveSavedSearchActionExpression() 
    {
        // check to see if the pageflow component is not loaded. if not loaded 
        // query the entry from the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false) 
            return (MethodExpression) getDeferredPropertiesMap().get(
                SearchBarMethodBindingsKeys.changeActiveSavedSearchActionExpression);
        
        // hook up the nested component, create if necessary
        associateControlWithBean();
        PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
        return searchBar.getChangeActiveSavedSearchActionExpression();
    }

    /**
     * Set an action expression for when a saved query is deleted.
     * 
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @param deleteSavedMB the MethodBinding to delete a saved query
     */
    @Deprecated
    public void setDeleteSavedAction(MethodBinding deleteSavedMB) 
    {
        setDeleteSavedActionExpression(new MethodExpressionMethodBindingAdapter(deleteSavedMB));
    }

    /**
     * Set an action expression for when a saved query is deleted.
     * 
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @param deleteSavedMB the MethodExpression to delete a saved query
     */
    public void setDeleteSavedActionExpression(MethodExpression deleteSavedMB) 
    {
        // check to see if the pageflow component is not loaded. if not loaded 
        // add an entry to the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false)
            getDeferredPropertiesMap().put(SearchBarMethodBindingsKeys.deleteSavedActionExpression, deleteSavedMB);
        else
        {
            // hook up the nested component, create if necessary
            associateControlWithBean();
            PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
            searchBar.setDeleteSavedActionExpression(deleteSavedMB);
        }
    }

    /**
     * Return an action binding for when a saved query is deleted.
     * 
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @return MethodBinding to delete a saved query
     */
    @Deprecated
    public MethodBinding getDeleteSavedAction() 
    {
        return ComponentUtils.wrapExpression(getDeleteSavedActionExpression());
    }

    /**
     * Return an action expression for when a saved query is deleted.
     * 
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @return MethodExpression to delete a saved query
     */
    public MethodExpression getDeleteSavedActionExpression() 
    {
        // check to see if the pageflow component is not loaded. if not loaded 
        // query the entry from the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false) 
            return (MethodExpression) getDeferredPropertiesMap().get(
                SearchBarMethodBindingsKeys.deleteSavedActionExpression);
        
        // hook up the nested component, create if necessary
        associateControlWithBean();
        PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
        return searchBar.getDeleteSavedActionExpression();
    }

    /**
     * Set an action expression for when a saved query is updated.
     *
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @param updateSavedQueryAction the MethodBinding to update the Query
     */
    @Deprecated
    public void setUpdateSavedQueryAction(MethodBinding updateSavedQueryAction) 
    {
        setUpdateSavedQueryActionExpression(new MethodExpressionMethodBindingAdapter(updateSavedQueryAction));
    }

    /**
     * Set an action expression for when a saved query is updated.
     *
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @param updateSavedQueryAction the MethodExpression to update the Query
     */
    public void setUpdateSavedQueryActionExpression(MethodExpression updateSavedQueryAction) 
    {
        // check to see if the pageflow component is not loaded. if not loaded 
        // add an entry to the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false)
            getDeferredPropertiesMap().put(
                SearchBarMethodBindingsKeys.updateSavedQueryActionExpression,
                    updateSavedQueryAction);
        else
        {
            // hook up the nested component, create if necessary
            associateControlWithBean();
            PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
            searchBar.setUpdateSavedQueryActionExpression(updateSavedQueryAction);
        }
    }

    /**
     * Gets an action binding for when a saved query is updated.
     *
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @return MethodBinding to update the Query
     */
    @Deprecated
    public MethodBinding getUpdateSavedQueryAction() 
    {
        return ComponentUtils.wrapExpression(getUpdateSavedQueryActionExpression());
    }

    /**
     * Gets an action expression for when a saved query is updated.
     *
     * <b>Do not use!</b>
     * This is for internal use only.  It is documented for completeness only.
     *
     * @return MethodExpression to update the Query
     */
    public MethodExpression getUpdateSavedQueryActionExpression() 
    {
        // check to see if the pageflow component is not loaded. if not loaded 
        // query the entry from the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false) 
            return (MethodExpression) getDeferredPropertiesMap().get(
                SearchBarMethodBindingsKeys.updateSavedQueryActionExpression);
        
        // hook up the nested component, create if necessary
        associateControlWithBean();
        PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
        return searchBar.getUpdateSavedQueryActionExpression();
    }

   
    /**
     * Set an action expression for when the persist search button is clicked
     * in the advanced interface of the People Search bar.
     * 
     * <b>Do not use!</b>
     * For internal use only, this is for internal use for completeness only.
     * @param persistSearchOptionsAction method binding for action expression
     */
    @Deprecated
    public void setPersistSearchOptionsAction(MethodBinding persistSearchOptionsAction)
    {
        setPersistSearchOptionsActionExpression(new MethodExpressionMethodBindingAdapter(persistSearchOptionsAction));
    }

    /**
     * Set an action expression for when the persist search button is clicked
     * in the advanced interface of the People Search bar.
     * 
     * <b>Do not use!</b>
     * For internal use only, this is for internal use for completeness only.
     * @param persistSearchOptionsAction method expression for the action
     */
    public void setPersistSearchOptionsActionExpression(MethodExpression persistSearchOptionsAction)
    {
        // check to see if the component is not loaded. if not loaded 
        // add an entry to the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false)
            getDeferredPropertiesMap().put(
                SearchBarMethodBindingsKeys.persistSearchOptionsActionExpression,
                    persistSearchOptionsAction);
        else
        {
            // hook up the nested component, create if necessary
            associateControlWithBean();
            PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
            searchBar.setPersistSearchOptionsActionExpression(persistSearchOptionsAction);
        }
    }

    /**
     * Get the current action expression to invoke when the persist search button
     * is clicked in the advanced interface of the People Search bar.
     * 
     * <b>Do not use!</b>
     * For internal use only, this is for internal use for completeness only.
     */
    @Deprecated
    public MethodBinding getPersistSearchOptionsAction()
    {
        return ComponentUtils.wrapExpression(getPersistSearchOptionsActionExpression());
    }

    /**
     * Get the current action expression to invoke when the persist search button
     * is clicked in the advanced interface of the People Search bar.
     * 
     * <b>Do not use!</b>
     * For internal use only, this is for internal use for completeness only.
     */
    public MethodExpression getPersistSearchOptionsActionExpression()
    {
        // check to see if the component is not loaded. if not loaded 
        // query the entry from the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false) 
            return (MethodExpression) getDeferredPropertiesMap().get(
                SearchBarMethodBindingsKeys.persistSearchOptionsActionExpression);
        
        // hook up the nested component, create if necessary
        associateControlWithBean();
        PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
        return searchBar.getPersistSearchOptionsActionExpression();
    }

    /**
     * Set the action for when the cancel button is clicked in the advanced 
     * interface of the People Search bar.
     * 
     * <b>Do not use!</b>
     * For internal use only, this is for internal use for completeness only.
     * @param cancelSearchOptionsAction the method binding with the action.
     */
    @Deprecated
    public void setCancelSearchOptionsAction(MethodBinding cancelSearchOptionsAction)
    {
        setCancelSearchOptionsActionExpression(new MethodExpressionMethodBindingAdapter(cancelSearchOptionsAction));
    }

    /**
     * Set the action for when the cancel button is clicked in the advanced 
     * interface of the People Search bar.
     * 
     * <b>Do not use!</b>
     * For internal use only, this is for internal use for completeness only.
     * @param cancelSearchOptionsAction the method expression with the action.
     */
    public void setCancelSearchOptionsActionExpression(MethodExpression cancelSearchOptionsAction)
    {
        // check to see if the component is not loaded. if not loaded 
        // add an entry to the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false)
            getDeferredPropertiesMap().put(
                SearchBarMethodBindingsKeys.cancelSearchOptionsActionExpression,
                    cancelSearchOptionsAction);
        else
        {
            // hook up the nested component, create if necessary
            associateControlWithBean();
            PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
            searchBar.setCancelSearchOptionsActionExpression(cancelSearchOptionsAction);
        }
    }

    /**
     * Get the current action to invoke when the cancel button is clicked in the advanced 
     * interface of the People Search bar.
     * 
     * <b>Do not use!</b>
     * For internal use only, this is for internal use for completeness only.
     */
    @Deprecated
    public MethodBinding getCancelSearchOptionsAction()
    {
        return ComponentUtils.wrapExpression(getCancelSearchOptionsActionExpression());
    }

    /**
     * Get the current action to invoke when the cancel button is clicked in the advanced 
     * interface of the People Search bar.
     * 
     * <b>Do not use!</b>
     * For internal use only, this is for internal use for completeness only.
     */
    public MethodExpression getCancelSearchOptionsActionExpression()
    {
        // check to see if the component is not loaded. if not loaded 
        // query the entry from the internal deferred properties map.
        if (Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded")) == false) 
            return (MethodExpression) getDeferredPropertiesMap().get(
                SearchBarMethodBindingsKeys.cancelSearchOptionsActionExpression);
        
        // hook up the nested component, create if necessary
        associateControlWithBean();
        PeopleSearchBar searchBar = getControlBean().getPeopleSearchBar();
        return searchBar.getCancelSearchOptionsActionExpression();
    }

    // Replaces the popup panel bodies of the swap box tables with the
    // popupPanel facet: the facet itself for the available table and a
    // copy of it for the selected table.
    @Override
    public void populateInitialComponents() 
    {
        super.populateInitialComponents();
        
        // Does nothing unless the view contains a peopleSwapBox and the dialog has a popupPanel
        // facet.
        UIComponent sb = ComponentUtils.findComponent(FacesContext.getCurrentInstance(), this, "peopleSwapBox");
        if (sb != null) 
        {
            UIComponent popupPanel = getFacet(FACET_POPUP_PANEL);
            if (popupPanel != null) 
            {
                // save state
                StateContext stateCtx = StateContext.getStateContext(getFacesContext());
                // The current tracking flag is saved so the finally block restores exactly that
                // value, not an assumed default.
                boolean originalTrackViewModifications = stateCtx.trackViewModifications();

                try 
                {
                    // disable our tracking during batch operations
                    stateCtx.setTrackViewModifications(false);
                    
                    // available table
                    UIComponent bodyFacet = sb.findComponent("htmlForm:availablePrincipalsTable:popupPanelBody");
                    if (bodyFacet != null) 
                    {
                        List<UIComponent> childList = bodyFacet.getChildren();
                        childList.clear();
                        // The facet instance itself becomes the available table's popup body. The
                        // table's existing children are cleared first, so it ends up as the only
                        // child.
                        childList.add(popupPanel);
                    }

                    // selection table
                    bodyFacet = sb.findComponent("htmlForm:selectedPrincipalsTable:popupPanelBody");
                    if (bodyFacet != null) 
                    {
                        try 
                        {
                            // A copy is used for the selected table because a UIComponent has a
                            // single parent. Adding the same instance here would move it out of
                            // the available table.
                            popupPanel = ComponentUtils.copyComponent(getFacesContext(), popupPanel);
                            List<UIComponent> childList = bodyFacet.getChildren();
                            childList.clear();
                            childList.add(popupPanel);
                        }
                        catch (Exception e) 
                        {
                            // If copying fails, the error is logged and the selected table's body
                            // is left untouched. The copy is made before the clear, so the body
                            // keeps its original children.
                            ContextUtils.error(e);
                        }
                    }
                }
                finally 
                {
                    // reenable state tracking
                    stateCtx.setTrackViewModifications(originalTrackViewModifications);
                }
            }
        }
    }

    @Override
    protected void applyDeferredProperties() 
    {
        // The superclass runs its own deferred handling first. Whatever is left in the map is then
        // applied to the nested search bar and swap box.
        super.applyDeferredProperties();

        Map<Serializable, Object> propMap = _deferredPropertiesMap;
        if (propMap != null && propMap.isEmpty() == false) 
        {
            // apply the returned value binding to the children
            Set<Serializable> keySet = new HashSet<Serializable>(propMap.keySet());

            // iterate over cloned set. necessary since applying value
            // bindings may change the internal set.

            for (Serializable key : keySet) 
            {
                // Each entry is removed before it is applied. A setter that finds its target still
                // unready then defers it again under the same key, and it is not applied twice.
                if (key instanceof SearchBarMethodBindingsKeys) 
                {
                    Object value = propMap.remove(key);
                    // A value under a method-binding key that is not a MethodExpression is removed
                    // without being applied.
                    if (value instanceof MethodExpression) 
                    {
                        MethodExpression mb = (MethodExpression)value;
                        switch ((SearchBarMethodBindingsKeys) key) 
                        {
                        case buildQueryStringActionExpression:
                            setBuildQueryStringActionExpression(mb);
                            break;

                        case cancelSearchOptionsActionExpression:
                            setCancelSearchOptionsActionExpression(mb);
                            break;

                        case changeActiveSavedSearchActionExpression:
                            setChangeActiveSavedSearchActionExpression(mb);
                            break;

                        case clearFormActionExpression:
                            setClearFormActionExpression(mb);
                            break;

                        case deleteSavedActionExpression:
                            setDeleteSavedActionExpression(mb);
                            break;

                        case persistSearchOptionsActionExpression:
                            setPersistSearchOptionsActionExpression(mb);
                            break;

                        case saveQueryActionExpression:
                            setSaveQueryActionExpression(mb);
                            break;

                        case updateSavedQueryActionExpression:
                            setUpdateSavedQueryActionExpression(mb);
                            break;
                            
                        // No action is taken for the deprecated MethodBinding-era names. Deferred
                        // method entries are expected under the ...ActionExpression keys.
                        default:
                            break;
                        }
                    }
                }
                else if (key instanceof SearchBarPropertyKeys || key instanceof SwapBoxPropertyKeys) 
                {
                    // Property entries are also removed first, for the same re-deferral reason as
                    // the method keys.
                    Object value = propMap.remove(key);
                    if (value instanceof ValueExpression)
                    {
                        // Value expressions are replayed through setValueExpression. That stores
                        // them on the dialog again and forwards them, or re-defers them if the
                        // nested component is still missing.
                        setValueExpression(key.toString(),(ValueExpression) value);
                    }
                    else if (key instanceof SearchBarPropertyKeys)
                    {
                        UIComponent sb = findComponent("peopleSearchBar");
        
                        SearchBarControlBean searchBarControlBean = null;
                        if (sb instanceof PeopleSearchBar)
                        {
                            PeopleSearchBar searchBar = (PeopleSearchBar)sb;
                            searchBarControlBean = searchBar.getControlBean();
                        }
                        if (searchBarControlBean == null)
                        {
                            // With no search bar control bean yet, the plain value is put back so
                            // a later pass can apply it.
                            _deferredPropertiesMap.put(key, value);
                        }
                        else
                        {
                            // set value
                            try
                            {
                                // Same conversion rule as the attribute put: strings are converted
                                // to the property's type, and other values are set directly.
                                if (value instanceof String)
                                    ObjectUtil.setPropertyByString(searchBarControlBean, key.toString(), (String)value);
                                else
                                    ObjectUtil.setPropertyValue(searchBarControlBean, key.toString(), value);
                            }
                            catch (Exception e)
                            {
                                throw new FacesException(e);
                            }
                        }
                    }
                    else if (key instanceof SwapBoxPropertyKeys)
                    {
                        UIComponent sb = findComponent("peopleSwapBox");
                        
                        PeopleSwapBoxBean psbBean = null;
                        if (sb instanceof PeopleSwapBox)
                        {
                            psbBean = ((PeopleSwapBox)sb).getControlBean();
                        }
                        
                        if (psbBean == null)
                        {
                            // With no swap box control bean yet, the plain value is put back for a
                            // later pass.
                            _deferredPropertiesMap.put(key, value);
                        }
                        else
                        {
                            try 
                            {
                                // As in the attribute put, targetValue goes onto the swap box
                                // component's attributes rather than its control bean.
                                if (key == SwapBoxPropertyKeys.targetValue) // read from the swap box
                                    sb.getAttributes().put(key.toString(), value);
                                else if (value instanceof String)
                                    ObjectUtil.setPropertyByString(psbBean, key.toString(), (String)value);
                                else
                                    ObjectUtil.setPropertyValue(psbBean, key.toString(), value);
                            }
                            catch (Exception e)
                            {
                                throw new FacesException(e);
                            }
                        }
                    }
                }
            }
        }
    }
    
}
