package com.zallador.caf.controls.mwsx;

import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.bean.BaseCompositeViewControlPageBean;
import com.talrero.caf.faces.bean.WmPortalLibraryBean;
import com.talrero.caf.faces.component.table.html.DataTable;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.dir.IPrincipalProvider;
import com.talrero.caf.faces.data.dir.PeopleSearchProvider;
import com.talrero.caf.faces.data.dir.PrincipalModel;
import com.talrero.caf.faces.data.dir.PrincipalModelFactory;
import com.talrero.caf.faces.data.dir.PrincipalModelList;
import com.talrero.caf.faces.data.dir.SimpleWrappedPrincipalModel;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;
import com.talrero.caf.faces.render.util.URLUtils;
import com.talrero.caf.faces.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UINamingContainer;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;

/**
 * Supporting bean for the PeopleSwapbox control.
 *
 */
public class PeopleSwapBoxBean
        extends BaseCompositeViewControlPageBean {

    /**
     * Generated serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Provider for the list of selected {@link IPrincipalProvider}s.
     * @see #getSelectedPrincipalsProvider()
     */
    protected SelectableListTableContentProvider fSelectedPrincipalsProvider;

    /**
     * Cache the current directory search provider.
     */
    protected PeopleSearchProvider fPeopleSearchProvider = null;

    /**
     * Cache the current active search query.
     */
    protected ISearchQuery fActiveSearchQuery = null;

    /**
     * Cache the current setting for {@link #isMultipleSelectionsAllowed()}.
     */
    protected Boolean fMultipleSelectionsAllowed = null;
    /** Flag to indicate whether the list of available principals (result set) needs to be refreshed. */
    protected boolean needRefresh = false;

    /** Skin image name for 'select' image button. */
    protected static final String SKIN_SELECT = "move-right.gif";
    /** Skin image name for 'de-select' image button. */
    protected static final String SKIN_DESELECT = "move-left.gif";
    /** Skin path for 'select' image button. */
    protected static final String IMG_SKIN_SELECT =
            "/skin/images/move-right.gif";
    /** Skin path for 'de-select' image button. */
    protected static final String IMG_SKIN_DESELECT =
            "/skin/images/move-left.gif";

    /** Property bindings for directorySearchProvider. */
    private static final String[][] DIRECTORYSEARCHPROVIDER_PROPERTY_BINDINGS
            = {
                {"#{directorySearchProvider.rowType}", "com.talrero.caf.faces.data.dir.SimpleWrappedPrincipalModel"}};

    /** Property bindings for selectedPrincipalsProvider. */
    private static final String[][] SELECTEDPRINCIPALSPROVIDER_PROPERTY_BINDINGS
            = {
                {"#{selectedPrincipalsProvider.rowType}", "com.talrero.caf.faces.data.dir.SimpleWrappedPrincipalModel"},
                {"#{selectedPrincipalsProvider.rowVariable}", "row"},
                {"#{selectedPrincipalsProvider.rowIdExpression}", "#{row.principalURI}"},};

    @Override
    protected void beforeRenderResponse() {
        // The result-size message is queued before the superclass render hook runs.
        checkResultSize();
        super.beforeRenderResponse();
    } // end method beforeRenderResponse()

    // Make sure that a single principal is never displayed more than once
    @Override
    protected void afterUpdateModelValues() {
        // The duplicate check runs after the superclass hook, so it sees the selected list as this
        // request left it. Example: rows with URIs A, B, A give the seen set {A, B} and a removal
        // list [A]. Each extra copy adds one entry, so three copies of A cause two deletions.
        super.afterUpdateModelValues();
        if (fCompositeNamingContainer.isRendered()) {
            Set<String> usedPrincipalURIs = new HashSet<String>();
            List<String> rowIdsToRemove = new ArrayList<String>();
            SelectableListTableContentProvider provider = getSelectedPrincipalsProvider();
            // The scan starts at row 0 and stops at the first unavailable index. Deletions wait
            // for the second loop so the index is not shifted during the scan.
            provider.setRowIndex(0);
            while (provider.isRowAvailable()) {
                // String.valueOf turns a missing principalURI into the text "null". All rows
                // without a URI therefore count as copies of one another.
                String providerURI = String.valueOf(provider.getValue("principalURI"));
                if (usedPrincipalURIs.contains(providerURI)) {
                    rowIdsToRemove.add(providerURI);
                }
                usedPrincipalURIs.add(providerURI);
                provider.setRowIndex(provider.getRowIndex() + 1);
            }
            for (String rowId : rowIdsToRemove) {
                // Rows are found again by row id, which is the principalURI set up in
                // getSelectedPrincipalsProvider. A row is deleted only if that id still resolves.
                provider.setRowId(rowId);
                if (provider.isRowAvailable()) {
                    provider.deleteRow();
                }
            }
        }
    } // end method afterUpdateModelValues()

    /**
     * Check to see whether the result size has exceeded the maximum, and if so,
     * display a warning to the user.
     *
     */
    protected void checkResultSize() {
        // No message is added while the control is not rendered.
        if (!fCompositeNamingContainer.isRendered()) {
            return;
        }

        // Only the cached field is checked, not a provider that comes solely from the binding. A
        // query with invocation ID 0 gives no message.
        if (fPeopleSearchProvider != null && getActiveSearchQuery() != null && getActiveSearchQuery().getInvocationID() != 0) {
            // A count equal to the maximum already shows the message. For example, 100 rows with a
            // maximum of 100 does.
            if (fPeopleSearchProvider.getRowCount() >= getActiveSearchQuery().getMaxResults()) {
                String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.faces.resources.FacesPortalResources", "component.principal-picker.results.max-reached", null, false);
                // The message is attached to the available table's client id.
                getFacesContext().addMessage((String) getClientIds().getValue("availablePrincipalsTable"), new FacesMessage(FacesMessage.SEVERITY_INFO, s, null));
            }
        }
    } // end method checkResultSize()

    /**
     * Hook method called after the invoke application phase. On an ajax
     * request that re-renders this control, the bean state is reset while
     * keeping the current list of selected principals.
     *
     */
    @Override
    protected void afterInvokeApplication() {
        super.afterInvokeApplication();

        if (fCompositeNamingContainer != null) {
            PartialViewContext pvc = getFacesContext().getPartialViewContext();
            // Only ajax requests are handled here. A full request keeps the bean state unchanged.
            if (pvc.isAjaxRequest()) {
                Collection<String> renderIds = pvc.getRenderIds();
                if (renderIds != null) {
                    for (String string : renderIds) {
                        FacesContext context = getFacesContext();
                        UIComponent c = ComponentUtils.findComponent(context, context.getViewRoot(), string);
                        if (c != null) {
                            UIComponent ancestor;
                            // This walks up from the composite container to the root. It stops
                            // early only at a component equal to c. A match means the re-rendered
                            // component is this control or one of its ancestors.
                            for (ancestor = fCompositeNamingContainer; ancestor != null && !c.equals(ancestor); ancestor = ancestor.getParent()) {
                            }
                            if (c.equals(ancestor)) {
                                /**
                                 * Reset the state so that the next time the data
                                 * is requested, it'll be refreshed
                                 */
                                List<?> list = getSelectedPrincipalsProvider().getList();
                                // The current selection is saved before resetBeanState nulls the
                                // provider. It is then set on the new provider that the getter
                                // builds from targetValue. Without this, choices the user has not
                                // yet applied would be replaced by the bound value.
                                resetBeanState();
                                getSelectedPrincipalsProvider().setList(list);
                                // One matching render id is enough, and the remaining ids are not
                                // checked.
                                return;
                            }
                        }
                    }
                }
                return;
            }
        }
    } // end method afterInvokeApplication()

    /**
     * Returns flag indicating whether multiple selections are allowed.
     *
     * @return Returns the multipleSelectionsAllowed.
     */
    public boolean isMultipleSelectionsAllowed() {
        // Boolean.TRUE is the fallback argument used when neither the attribute nor the setter
        // supplies a value.
        return (Boolean) getPropertyOrBindingValue("multipleSelectionsAllowed", Boolean.class, fMultipleSelectionsAllowed, Boolean.TRUE);
    }

    /**
     * Sets flag indicating whether multiple selections are allowed.
     *
     * @param multipleSelectionsAllowed The multipleSelectionsAllowed to set.
     */
    public void setMultipleSelectionsAllowed(boolean multipleSelectionsAllowed) {
        fMultipleSelectionsAllowed = multipleSelectionsAllowed;
    }

    /**
     * Returns the People search provider.
     *
     * @return The People search provider
     */
    public PeopleSearchProvider getPeopleSearchProvider() {
        // A provider from the peopleSearchProvider binding wins. Otherwise a local one is created
        // once and cached in fPeopleSearchProvider, which checkResultSize and resetBeanState use.
        PeopleSearchProvider value = (PeopleSearchProvider) getPropertyOrBindingValue("peopleSearchProvider", PeopleSearchProvider.class, null, null);
        if (value == null) {
            if (fPeopleSearchProvider == null) {
                fPeopleSearchProvider = new PeopleSearchProvider();
            }
            value = fPeopleSearchProvider;
        }
        ISearchQuery searchQuery = getActiveSearchQuery();
        // This runs only when the active query differs from the provider's current one. Even if
        // needRefresh is false, the table goes back to its first row and drops its cached rows and
        // value.
        if (searchQuery != null && !EqualsUtil.areEqual(searchQuery, value.getSearchQuery())) {
            // Force a refresh
            DataTable availableTable = getAvailablePrincipalsTable();
            availableTable.setFirst(0);
            availableTable.resetRowCaches();
            availableTable.setValue(null);

            // Only resetBeanState sets needRefresh. The query is pushed into the provider and run
            // once per reset, not on every call to this getter during rendering.
            if (needRefresh) {
                needRefresh = false;  // reset flag to prevent re-creation of people search query on every request

                value.setSearchQuery(searchQuery);
                // Principals already on the right become the exclusion list, so the search omits
                // them. Entries that are not IPrincipalProvider are skipped.
                List<IPrincipalProvider> principalList = new ArrayList<IPrincipalProvider>();
                List<?> list = getSelectedPrincipalsProvider().getList();
                if (list != null) {
                    for (Object object : list) {
                        if (object instanceof IPrincipalProvider) {
                            principalList.add((IPrincipalProvider) object);
                        }
                    }
                }
                value.setExcludePrincipalsList(principalList);
                value.refresh();
                checkResultSize();
            }
        }
        return value;
    } // end method getPeopleSearchProvider()

    /**
     * Sets the People search provider.
     *
     * @param peopleSearchProvider The People search provider to set.
     */
    public void setPeopleSearchProvider(PeopleSearchProvider peopleSearchProvider) {
        fPeopleSearchProvider = peopleSearchProvider;
    }

    /**
     * Provides access to the content provider for the table containing all
     * the selected principals. If the provider hasn't been previously
     * requested, it will be created and pre-populated based on the value
     * binding for the targetValue attribute of the component.
     *
     * @return provider for the table on the right.
     */
    public SelectableListTableContentProvider getSelectedPrincipalsProvider() {
        // The provider is built lazily. resetBeanState nulls it so that the next call rebuilds it
        // from targetValue.
        if (fSelectedPrincipalsProvider == null) {
            fSelectedPrincipalsProvider = new SelectableListTableContentProvider();
            fSelectedPrincipalsProvider.setRowVariable("row");
            // Rows are keyed by the string value of principalURI. afterUpdateModelValues and the
            // move actions look rows up by this key.
            fSelectedPrincipalsProvider.setRowIdExpression(getFacesContext().getApplication().getExpressionFactory().createValueExpression(getFacesContext().getELContext(), "#{row.principalURI}", Object.class));
            fSelectedPrincipalsProvider.setRowType(SimpleWrappedPrincipalModel.class);
            // If reading targetValue fails, the failure goes to error(). The provider is still
            // cached and returned, but without the initial selection.
            try {
                fSelectedPrincipalsProvider.setList(getInitialSelectedPrincipals());
            } catch (Exception e) {
                error(e);
            }
        }
        return fSelectedPrincipalsProvider;
    } // end method getSelectedPrincipalsProvider()

    /**
     * Returns the active search query (current criteria) to specify the search
     * for the available principals list.
     *
     * @return active search query
     */
    public ISearchQuery getActiveSearchQuery() {
        return (ISearchQuery) getPropertyOrBindingValue("activeSearchQuery", ISearchQuery.class, fActiveSearchQuery, null);
    }

    /**
     * Sets the active search query (current criteria) to specify the search
     * for the available principals list.
     *
     * @param searchQuery
     */
    public void setActiveSearchQuery(ISearchQuery searchQuery) {
        fActiveSearchQuery = searchQuery;
    }

    /**
     * Resets the component's state, forcing a refresh of the principal lists.
     */
    public void resetBeanState() {
        // Dropping both providers makes the getters rebuild them. needRefresh lets
        // getPeopleSearchProvider run the search again once.
        fPeopleSearchProvider = null;
        fSelectedPrincipalsProvider = null;
        // Flag to re-create people search query:
        needRefresh = true;
        DataTable availablePrincipalsTable = getAvailablePrincipalsTable();
        // The table lookups may return null, so each table is reset only if it was found.
        if (availablePrincipalsTable != null) {
            availablePrincipalsTable.resetRowCaches();
            availablePrincipalsTable.setValue(null);
        }
        DataTable selectedPrincipalsTable = getSelectedPrincipalsTable();
        if (selectedPrincipalsTable != null) {
            selectedPrincipalsTable.resetRowCaches();
            selectedPrincipalsTable.setValue(null);
        }
    }

    /**
     * Returns the targetValue ValueExpression.
     *
     * @return The targetValue ValueExpression.
     */
    public ValueExpression getTargetValue() {
        return fCompositeNamingContainer.getValueExpression("targetValue");
    } // end getter method getTargetValue()

    /**
     * Action listener handler for the apply button. Populates the target value
     * expression with the associated value from the set of selected principals.
     *
     * @param actionEvent
     */
    public void applyButton_actionListener(ActionEvent actionEvent) {
        // Every failure, including a missing binding or an unsupported type, goes to error()
        // instead of propagating. resetBeanState is then skipped, so the selection shown stays as
        // it was.
        try {
            ValueExpression targetValueBinding = getTargetValue();
            if (targetValueBinding == null) {
                throw new FacesException("targetValueExpression value binding is not set!");
            }
            ELContext elContext = getFacesContext().getELContext();
            // The declared type of the binding chooses the conversion, not the class of its
            // current value.
            Class<?> type = targetValueBinding.getType(elContext);
            Collection<?> selectedModels = getSelectedPrincipalsProvider().getList();
            if (selectedModels.isEmpty()) {
                // An empty selection writes null whatever the bound type is.
                targetValueBinding.setValue(elContext, null);
            } else if (isMultipleSelectionsAllowed()) {
                /**
                 * Multiple selections are allowed and the bound value can
                 * return back:
                 * <ul>
                 * <li>a PrincipalModelList, which
                 * stores the full Principal Model attributes
                 * <li>String[], containing the String URIs of the selected
                 * models.</li>
                 * <li>IURI[], referencing the selected models.</li>
                 * <li>String, a list of the String URIs of the selected
                 * models built by ListTools.collectionToString()</li>
                 * </ul>
                 */
                if (type == null) {
                    throw new FacesException("targetValueExpression binding must accept a PrincipalModelList, String[], IURI[] or String object");
                } else if (PrincipalModelList.class.isAssignableFrom(type)) {
                    // Wrapped rows are unwrapped to the underlying model first. Entries that are
                    // not IPrincipalProvider are dropped without notice.
                    List<IPrincipalProvider> membersList = new ArrayList<IPrincipalProvider>();
                    for (Object model : selectedModels) {
                        if (model instanceof SimpleWrappedPrincipalModel) {
                            model = ((SimpleWrappedPrincipalModel) model).getWrappedPrincipalModel();
                        }
                        if (model instanceof IPrincipalProvider) {
                            membersList.add((IPrincipalProvider) model);
                        }
                    }
                    targetValueBinding.setValue(elContext, new PrincipalModelList(membersList));
                } else if (String[].class.isAssignableFrom(type)) {
                    List<String> membersList = new ArrayList<String>();
                    for (Object model : selectedModels) {
                        if (model instanceof SimpleWrappedPrincipalModel) {
                            model = ((SimpleWrappedPrincipalModel) model).getWrappedPrincipalModel();
                        }
                        // Only PrincipalModel instances add a URI. Other entries are left out of
                        // the array.
                        if (model instanceof PrincipalModel) {
                            membersList.add(((PrincipalModel) model).getPrincipalURI().toString());
                        }
                    }
                    targetValueBinding.setValue(elContext, membersList.toArray(new String[membersList.size()]));
                } else if (IURI[].class.isAssignableFrom(type)) {
                    List<IURI> membersList = new ArrayList<IURI>();
                    for (Object model : selectedModels) {
                        if (model instanceof SimpleWrappedPrincipalModel) {
                            model = ((SimpleWrappedPrincipalModel) model).getWrappedPrincipalModel();
                        }
                        if (model instanceof PrincipalModel) {
                            membersList.add(((PrincipalModel) model).getPrincipalURI());
                        }
                    }
                    targetValueBinding.setValue(elContext, membersList.toArray(new IURI[membersList.size()]));
                } else if (String.class.isAssignableFrom(type)) {
                    List<String> membersList = new ArrayList<String>();
                    for (Object model : selectedModels) {
                        if (model instanceof SimpleWrappedPrincipalModel) {
                            model = ((SimpleWrappedPrincipalModel) model).getWrappedPrincipalModel();
                        }
                        if (model instanceof PrincipalModel) {
                            membersList.add(((PrincipalModel) model).getPrincipalURI().toString());
                        }
                    }
                    // getInitialSelectedPrincipals reads this String back with
                    // ListTools.stringToList, so the two conversions must stay paired.
                    targetValueBinding.setValue(elContext, ListTools.collectionToString(membersList));
                } else {
                    throw new FacesException("targetValueExpression binding must accept a PrincipalModelList, String[], IURI[] or String object");
                }
            } else {
                /**
                 * Only allow a single selection to be returned. The bound value
                 * can return back:
                 * <ul>
                 * <li>an IPrincipalProvider</li>
                 * <li>an IURI object if one exists for the selected object in
                 * the user directory</li>
                 * <li>a String URI to the selected object in the user
                 * directory.</li>
                 * </ul>
                 */
                if (type == null) {
                    throw new FacesException("targetValueExpression binding must accept an IPrincipalProvider, IURI or String object");
                } else {
                    // Only the first entry of the selection is written in single-selection mode.
                    IPrincipalProvider model = (IPrincipalProvider) selectedModels.iterator().next();
                    if (model instanceof SimpleWrappedPrincipalModel) {
                        model = ((SimpleWrappedPrincipalModel) model).getWrappedPrincipalModel();
                    }
                    if (IPrincipalProvider.class.isAssignableFrom(type)) {
                        targetValueBinding.setValue(elContext, model);
                    } else if (IURI.class.isAssignableFrom(type)) {
                        // The IURI and String branches need the unwrapped model to be a
                        // PrincipalModel.
                        targetValueBinding.setValue(elContext, ((PrincipalModel) model).getPrincipalURI());
                    } else if (String.class.isAssignableFrom(type)) {
                        targetValueBinding.setValue(elContext, ((PrincipalModel) model).getPrincipalURI().toString());
                    } else {
                        throw new FacesException("targetValueExpression binding must accept an IPrincipalProvider, IURI or String object");
                    }
                }
            }
            // The state is reset only after a successful write, so the next build reloads the
            // selection from the updated targetValue.
            resetBeanState();
        } catch (Throwable t) {
            error(t);
        }
    } // end method applyButton_actionListener( ActionEvent )

    /**
     * Returns the initially selected principals to be listed in the right
     * table.
     *
     * @return A List of {@link IPrincipalProvider}s.
     * @throws PortalException
     */
    protected List<IPrincipalProvider> getInitialSelectedPrincipals()
            throws PortalException {
        ValueExpression targetValueBinding = getTargetValue();
        // Without a targetValue binding the initial selection is empty rather than an error.
        if (targetValueBinding == null) {
            return new ArrayList<IPrincipalProvider>();
        }
        List<IPrincipalProvider> principalList = new ArrayList<IPrincipalProvider>();
        ELContext elContext = getFacesContext().getELContext();
        Object targetValueExpression = targetValueBinding.getValue(elContext);
        // A null bound value also gives an empty list. The type is read only when a value exists.
        if (targetValueExpression != null) {
            Class<?> type = targetValueBinding.getType(elContext);
            if (!isMultipleSelectionsAllowed()) {
                /**
                 * Only allow a single selection to be returned. The bound
                 * value needs to return back:
                 * <ul>
                 * <li>a PrincipalModel</li>
                 * <li>an IURI referencing the selected principal.</li>
                 * <li>a String URI pointing to the selected principal within
                 * the user directory.</li>
                 * </ul>
                 *
                 */
                if (IPrincipalProvider.class.isAssignableFrom(type)) {
                    PrincipalModel model = (PrincipalModel) targetValueExpression;
                    principalList.add(model);
                } else if (IURI.class.isAssignableFrom(type)) {
                    IURI principalURI = (IURI) targetValueExpression;
                    PrincipalModel model = (PrincipalModel) PrincipalModelFactory.createPrincipalModel(principalURI);
                    principalList.add(model);
                } else if (String.class.isAssignableFrom(type)) {
                    String targetURIStr = (String) targetValueExpression;
                    IURI uri;
                    try {
                        // A PortalException is rethrown unchecked. A URI that resolves to null
                        // adds no principal.
                        uri = PortalSystem.getPortalSystem().acquireURI(targetURIStr);
                    } catch (PortalException e) {
                        throw new FacesException(e);
                    }
                    if (uri != null) {
                        PrincipalModel model = (PrincipalModel) PrincipalModelFactory.createPrincipalModel(uri);
                        principalList.add(model);
                    }
                } else {
                    throw new FacesException("targetValueExpression binding must return a PrincipalModel, IURI or String object");
                }
            } else {
                /**
                 * Multiple selections is allowed and the bound value can
                 * return back:
                 * <ul>
                 * <li>a List containing PrincipalModel objects</li>
                 * <li>String[]</li>
                 * <li>IURI[]</li>
                 * <li>String</li>
                 * </ul>
                 */
                if (List.class.isAssignableFrom(type)) {
                    // Only PrincipalModel elements of the list are kept, and other elements are
                    // ignored.
                    List<?> principalModelList = (List<?>) targetValueExpression;
                    for (Object tmp : principalModelList) {
                        if (tmp instanceof PrincipalModel) {
                            PrincipalModel model = (PrincipalModel) tmp;
                            principalList.add(model);
                        }
                    }
                } else if (String[].class.isAssignableFrom(type)) {
                    String[] strings = (String[]) targetValueExpression;
                    for (String string : strings) {
                        PrincipalModel model = (PrincipalModel) PrincipalModelFactory.createPrincipalModel(string);
                        principalList.add(model);
                    }
                } else if (IURI[].class.isAssignableFrom(type)) {
                    IURI[] uris = (IURI[]) targetValueExpression;
                    for (IURI iuri : uris) {
                        PrincipalModel model = (PrincipalModel) PrincipalModelFactory.createPrincipalModel(iuri);
                        principalList.add(model);
                    }
                } else if (String.class.isAssignableFrom(type)) {
                    // This is the form written by ListTools.collectionToString in
                    // applyButton_actionListener. Each part is resolved to a URI, and parts that
                    // resolve to null are skipped.
                    List<?> principalURIList = ListTools.stringToList((String) targetValueExpression);
                    for (Object object : principalURIList) {
                        IURI uri;
                        try {
                            uri = PortalSystem.getPortalSystem().acquireURI((String) object);
                        } catch (PortalException e) {
                            throw new FacesException(e);
                        }
                        if (uri != null) {
                            PrincipalModel model = (PrincipalModel) PrincipalModelFactory.createPrincipalModel(uri);
                            principalList.add(model);
                        }
                    }
                } else {
                    throw new FacesException("targetValueExpression binding must return a PrincipalModelList, String[], IURI[] or String object");
                }
            }
        }
        return principalList;
    }

    /**
     * Returns the scheme, server name and port of the current request as a
     * URL prefix.
     *
     * @return A String URL.
     */
    public String getIconUrlPrefix() {
        //find full server/port
        ExternalContext externalContext = getFacesContext().getExternalContext();
        HttpServletRequest request = (HttpServletRequest) externalContext.getRequest();
        StringBuffer buffer = new StringBuffer();
        buffer.append(request.getScheme());
        buffer.append("://");
        buffer.append(request.getServerName());
        buffer.append(":");
        buffer.append(request.getServerPort());
        return buffer.toString();
    } // end method getIconUrlPrefix()

    /**
     * Returns the IMG URL of the 'move-right' icon.
     *
     * @return move-right-icon url
     */
    public String getMoveRightIconUrl() {
        String url = null;

        FacesContext context = getFacesContext();
        if (URLUtils.isImageSkinned(context, SKIN_SELECT)) {
            // A skinned image gets the encoded skin path after the "fe:" prefix. Otherwise the
            // request prefix and the library resource URL are joined into a full URL.
            url = "fe:" + URLUtils.encodeImageURL(context, IMG_SKIN_SELECT);
        } else {
            WmPortalLibraryBean portalLibraryBean = new WmPortalLibraryBean();
            url = getIconUrlPrefix() + portalLibraryBean.getResourceURL().getValue("/ui/img/controls/Swapbox/right.gif");
        }
        return url;
    }

    /**
     * Returns the IMG URL of the 'move-left' icon.
     *
     * @return move-left-icon url
     */
    public String getMoveLeftIconUrl() {
        String url = null;

        FacesContext context = getFacesContext();
        if (URLUtils.isImageSkinned(context, SKIN_DESELECT)) {
            url = "fe:" + URLUtils.encodeImageURL(context, IMG_SKIN_DESELECT);
        } else {
            WmPortalLibraryBean portalLibraryBean = new WmPortalLibraryBean();
            url = getIconUrlPrefix() + portalLibraryBean.getResourceURL().getValue("/ui/img/controls/Swapbox/left.gif");
        }
        return url;
    }

    /**
     * Returns the client id of the 'available' table on the left.
     * @return the client id
     */
    public String getAvailableTableClientId() {
        return getAvailablePrincipalsTable().getClientId(getFacesContext());
    }

    /**
     * Returns the client id of the 'selected' table on the right.
     * @return the client id
     */
    public String getSelectedTableClientId() {
        return getSelectedPrincipalsTable().getClientId(getFacesContext());
    }

    /**
     * Returns the 'available' {@link DataTable} instance on the left.
     * @return the table instance
     */
    public DataTable getAvailablePrincipalsTable() {
        // The lookup starts from the root with the fixed htmlForm prefix, so a change to the form
        // or table ids breaks it.
        return (DataTable) findComponentInRoot("htmlForm:availablePrincipalsTable");
    }

    /**
     * Returns the 'selected' {@link DataTable} instance on the right.
     * @return the table instance
     */
    public DataTable getSelectedPrincipalsTable() {
        return (DataTable) findComponentInRoot("htmlForm:selectedPrincipalsTable");
    }

    /**
     * Returns the popup panel body facet for the table on the right.
     * @return the panel instance
     */
    public UINamingContainer getPopupPanelBody() {
        return (UINamingContainer) findComponentInRoot("htmlForm:selectedPrincipalsTable:popupPanelBody");
    }

    /**
     * Returns the popup panel body facet for the table on the left.
     * @return the panel instance
     */
    public UINamingContainer getPopupPanelBody_1() {
        return (UINamingContainer) findComponentInRoot("htmlForm:availablePrincipalsTable:popupPanelBody");
    }

    /**
     * Action handler for the 'move right' button/link.
     * @return null
     */
    public String moveRight() {
        // Get directory search provider
        PeopleSearchProvider available = getPeopleSearchProvider();

        // Get selected people provider
        SelectableListTableContentProvider selected = getSelectedPrincipalsProvider();

        // In single-selection mode the person already on the right goes back to the available list
        // first. The right side therefore never holds more than one person after the move.
        if (!isMultipleSelectionsAllowed()) {
            // Move the top row of the selected people provider back to the available list
            if (selected.getRowCount() > 0) {
                selected.setRowIndex(0);
                if (selected.isRowAvailable()) {
                    Object currentRow = selected.getCurrentRow();
                    @SuppressWarnings("unchecked")
                    List<IPrincipalProvider> list = (List<IPrincipalProvider>) available.getList();
                    list.add((IPrincipalProvider) currentRow);
                    available.setList(list);
                    selected.deleteRow();
                }
                selected.setRowIndex(-1);
            }
            // The right table's row selection is cleared so a stale id does not affect a later
            // moveLeft.
            selected.setRowSelectedIds(Collections.<String>emptyList());
        }
        // Remember the row current IDs:
        String availableOriginalRowId = available.getRowId();
        // The moves reposition both providers. The current row ids saved here are restored in the
        // finally block.
        String selectedOriginalRowId = selected.getRowId();

        // Whether multiple selections are allowed or not, will be controlled by the current page
        Collection<String> rowSelectedIds = available.getRowSelectedIds();

        // Only allow a single selection
        if (!isMultipleSelectionsAllowed() && rowSelectedIds.size() > 1 && rowSelectedIds instanceof List) {
            // The trim happens only when the id collection is a List. Clearing the subList changes
            // that collection in place, so [a, b, c] becomes [a].
            List<String> selecteIdsd = (List<String>) rowSelectedIds;
            selecteIdsd.subList(1, selecteIdsd.size()).clear();
        }

        // Add the selected ids to the selected people provider
        @SuppressWarnings("unchecked")
        List<IPrincipalProvider> list = (List<IPrincipalProvider>) selected.getList();
        try {
            // Do the actual move to the right list
            for (String rowId : rowSelectedIds) {
                // Ids that no longer resolve to a row are skipped.
                available.setRowById(rowId);
                if (available.isRowAvailable()) {
                    Object currentRow = available.getCurrentRow();
                    list.add((IPrincipalProvider) currentRow);
                    available.deleteRow();
                }
            }
        } finally {
            // Restore back the current row IDs after the previous operations
            available.setRowId(availableOriginalRowId);
            selected.setRowId(selectedOriginalRowId);
        }
        selected.setList(list);

        // The moved ids are cleared so they do not stay selected on the available side.
        available.setRowSelectedIds(Collections.<String>emptyList());

        // ensure that we are showing first page if the available table
        // is smaller than 1 page [at the end of the table.]
        if (available.getRowCount() < getAvailablePrincipalsTable().getFirst()) {
            getAvailablePrincipalsTable().setFirst(0);
        }

        return null;
    } // end method moveRight()

    /**
     * Action handler for the 'move left' button/link.
     * @return null
     */
    public String moveLeft() {
        // Get directory search provider
        PeopleSearchProvider available = getPeopleSearchProvider();

        // Get selected people provider
        SelectableListTableContentProvider selected = getSelectedPrincipalsProvider();

        // Remember the row current IDs:
        String availableOriginalRowId = available.getRowId();
        String selectedOriginalRowId = selected.getRowId();

        // Whether multiple selections are allowed or not, will be controlled by the current page
        Collection<String> rowSelectedIds = selected.getRowSelectedIds();

        // Add the selected ids to the user directory search provider
        @SuppressWarnings("unchecked")
        List<IPrincipalProvider> list = (List<IPrincipalProvider>) available.getList();
        // The available list can be null, for instance before any search has run, so a new list is
        // started.
        if (list == null) {
            list = new ArrayList<IPrincipalProvider>();
        }
        try {
            // Do the actual move to the left list
            for (String rowId : rowSelectedIds) {
                selected.setRowById(rowId);
                if (selected.isRowAvailable()) {
                    Object currentRow = selected.getCurrentRow();
                    list.add((IPrincipalProvider) currentRow);
                    selected.deleteRow();
                }
            }
        } finally {
            // Restore back the current row IDs after the previous operations
            available.setRowId(availableOriginalRowId);
            selected.setRowId(selectedOriginalRowId);
        }
        available.setList(list);

        // The moved ids are cleared so they do not stay selected on the right side.
        selected.setRowSelectedIds(Collections.<String>emptyList());

        // ensure that we are showing first page if the selected table
        // is smaller than 1 page [at the end of the table.]
        if (selected.getRowCount() < getSelectedPrincipalsTable().getFirst()) {
            getSelectedPrincipalsTable().setFirst(0);
        }

        return null;
    } // end method moveLeft()

} // end class PeopleSwapBoxBean
