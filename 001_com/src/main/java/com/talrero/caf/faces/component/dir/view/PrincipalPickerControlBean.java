package com.talrero.caf.faces.component.dir.view;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.bean.BaseCompositeViewControlPageBean;
import com.talrero.caf.faces.component.AbstractCompositeViewControl;
import com.talrero.caf.faces.component.search.SearchBar;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.component.table.html.DataTable;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.dir.DirectorySearchProvider;
import com.talrero.caf.faces.data.dir.IPrincipalProvider;
import com.talrero.caf.faces.data.dir.PrincipalModel;
import com.talrero.caf.faces.data.dir.PrincipalModelFactory;
import com.talrero.caf.faces.data.dir.PrincipalModelList;
import com.talrero.caf.faces.data.dir.SimpleWrappedPrincipalModel;
import com.talrero.caf.faces.data.object.ListTableContentProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.faces.event.ActionEvent;

/**
 * Backing bean used to power the principal picker composite view control component.
 */
public class PrincipalPickerControlBean
extends BaseCompositeViewControlPageBean
implements Serializable
{
   private static final long serialVersionUID = 1L;
   
   protected DirectorySearchProvider fSearchResultsContentProvider;
   protected ListTableContentProvider fSelectedPrincipalsProvider;
   
   /**
    * Left null until a setter runs, so the getters pass null rather than false; each getter
    * supplies TRUE as the default.
    */
   protected Boolean fMultipleSelectionsAllowed = null;
   protected Boolean fUserSearchAllowed = null;
   protected Boolean fGroupSearchAllowed = null;
   protected Boolean fRoleSearchAllowed = null;
   protected String fRefreshOnApply = null;
   /**
    * Set only by doSearch.
    */
   protected boolean fLastSearchStateSet = false;
   
   /**
    * Retrieves the default command of the component.
    *  
    * @return command string; the default value is 'searchButton'.
    */
   public String getDefaultCommand() 
   {
      // These settings are stored in the component's attribute map, not in bean fields, so they
      // stay with the component.
      return (String)getPropertyOrBindingValue("defaultCommand", String.class, 
                            fCompositeNamingContainer.getAttributes().get("defaultCommand"), 
                                                "searchButton");      
   }
   
   /**
    * @param cmd   the default command of the component
    */
   public void setDefaultCommand(String cmd) 
   {
      fCompositeNamingContainer.getAttributes().put("defaultCommand", cmd);
   }
   
   /**
    * @return the id of the component that is to receive the focus;
    *       the default value is 'queryText'.
    */
   public String getDefaultFocus() 
   {
      return (String)getPropertyOrBindingValue("defaultFocus", String.class,
                            fCompositeNamingContainer.getAttributes().get("defaultFocus"),
                            "queryText");
   }
   
   public void setDefaultFocus(String focus) 
   {
      fCompositeNamingContainer.getAttributes().put("defaultFocus", focus);
   }
   
   /**
    * @return boolean indicating whether to disable the component when hidden;
    *       the default value is true.
    */
   public boolean isDisableWhenHidden() {
      return ((Boolean)getPropertyOrBindingValue("disableWhenHidden", Boolean.class,
                            fCompositeNamingContainer.getAttributes().get("disableWhenHidden"),
                            Boolean.TRUE)).booleanValue();
   }

   /**
    * @param disableWhenHidden   boolean indicating whether
    *          to disable the component when hidden.
    */
   public void setDisableWhenHidden(boolean disableWhenHidden) {
      fCompositeNamingContainer.getAttributes().put("disableWhenHidden", disableWhenHidden);
   }

   /**
    * Used to retrieve the title text of the dialog picker box.
    * This value is dependent upon the number of multiple search
    * types available whether the picker is set for multiple
    * selections and if the picker is set for just a single search 
    * type.
    * 
    * @return string representing the title text to show
    *       in the title bar of the picker dialog.
    */
   public String getTitleText() {
      // Also the fallback when no search type is allowed at all: none of the single-type branches
      // match and this title stays.
      String expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.principals.title']}";
      
      // Taken when one or zero search types are allowed.
      if (!isMultipleSearchTypesAvailable()) {
         if (isMultipleSelectionsAllowed()) {
            if (isUserSearchAllowed()) {
               expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.users.title']}";
            }
            else if (isGroupSearchAllowed()) {
               expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.groups.title']}";
            }
            else if (isRoleSearchAllowed()) {
               expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.roles.title']}";
            }
         }
         else {
            if (isUserSearchAllowed()) {
               expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.user.title']}";
            }
            else if (isGroupSearchAllowed()) {
               expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.group.title']}";
            }
            else if (isRoleSearchAllowed()) {
               expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.role.title']}";
            }
         }
      }
      else {
         if (isMultipleSelectionsAllowed()) {
            expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.principals.title']}";
         }
         else {
            expression = "#{WmPortalLibrary.resourceBundle['component.principal-picker.modalDlg.principal.title']}";
         }
      }
      
      return (String)resolveExpression(expression);
   }
   
   
   /* (non-Javadoc)
    * @see com.talrero.caf.faces.bean.BaseCompositeViewControlPageBean#afterInvokeApplication()
    */
   @Override
   protected void afterInvokeApplication() {
      super.afterInvokeApplication();

      if (fCompositeNamingContainer != null) {
         // check if dialog is rendered
         FacesContext context = getFacesContext();
         PartialViewContext pvc = context.getPartialViewContext();     
         // Only an Ajax request whose render ids include this composite's client id counts; a full
         // page request or an Ajax render of other components leaves the bean state as it is.
         boolean toRender = pvc.isAjaxRequest() &&
                            pvc.getRenderIds().contains(fCompositeNamingContainer.getClientId(context));
         if (toRender) {
            // Runs after the application phase so that, when state is cleared, the render that
            // follows rebuilds the providers from the current targetValue.
            resetBeanState();
         }
      }
   }
   
   
   
   /* (non-Javadoc)
    * @see com.talrero.caf.faces.bean.BaseCompositeViewControlPageBean#beforeRenderResponse()
    */
   @Override
   protected void beforeRenderResponse() {
      
      // if have more results than max results in search, add a message to the table
      if (fSearchResultsContentProvider != null &&
          fSearchResultsContentProvider.getRowCount() >=
          fSearchResultsContentProvider.getMaxResults().intValue()) {
         String message = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(),
                                              "com.talrero.caf.faces.resources.FacesPortalResources", 
                                              "component.principal-picker.results.max-reached", 
                                              null, false);
         // The note is attached to the available-principals table's client id so it shows next to
         // the results.
         getFacesContext().addMessage((String)getClientIds().getValue("availablePrincipalsListBox"), 
                                               new FacesMessage(FacesMessage.SEVERITY_INFO, 
                                                                message, null));
      }
      
      // Runs after the message is queued so the base class renders with it in place.
      super.beforeRenderResponse();
   }
   
   
   /**
    * @return the provider of selected principals
    */
   public ListTableContentProvider getSelectedPrincipalsProvider() 
   {
      // Built lazily and kept until resetBeanState nulls it; only then is it rebuilt from
      // targetValue.
      if (fSelectedPrincipalsProvider == null) {
         
         fSelectedPrincipalsProvider = new ListTableContentProvider();
         // The row id expression below refers to this variable name, so the two must change
         // together; rows are keyed by principalDN.
         fSelectedPrincipalsProvider.setRowVariable("row");

         FacesContext ctx = FacesContext.getCurrentInstance();
         ELContext elContext = ctx.getELContext();
         ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();

         fSelectedPrincipalsProvider.setRowIdExpression(
                                 expressionFactory.createValueExpression(elContext,
                                 "#{row.principalDN}", Object.class));                    
         fSelectedPrincipalsProvider.setRowType(SimpleWrappedPrincipalModel.class);
         
         try {
            fSelectedPrincipalsProvider.setList(getInitialSelectedPrincipals());            
         }
         catch (PortalException e) {
            // The getter cannot declare the checked PortalException, so it is rethrown as
            // unchecked.
            throw new FacesException(e);
         }
      }

      return fSelectedPrincipalsProvider;
   }
   
   /**
    * @return true if more than one search type defined and
    *           false otherwise.
    */
   public boolean isMultipleSearchTypesAvailable() {
      // Each type defaults to true, so with nothing set the count is 3 and the result is true.
      int count = 0;
      count += isUserSearchAllowed() ? 1 : 0;
      count += isGroupSearchAllowed() ? 1 : 0;
      count += isRoleSearchAllowed() ? 1 : 0;
      return (count > 1);
   }
   
   
   /**
    * @return the default search type: 0 for users, 1 for groups,
    *       2 for roles and -1 if no search type is allowed
    */
   protected int getDefaultSearchType() {
      // Same priority order as the title choice: users, then groups, then roles.
      if (isUserSearchAllowed()) {
         return 0;
      }
      else if (isGroupSearchAllowed()) {
         return 1;
      }
      else if (isRoleSearchAllowed()) {
         return 2;
      }
      return -1;
   }
   
   
   /**
    * Returns a boolean indicating whether groups
    * are allowed in the search.
    *
    * @return boolean
    */
   public boolean isGroupSearchAllowed() {
      return ((Boolean)getPropertyOrBindingValue("groupSearchAllowed", Boolean.class, 
                              fGroupSearchAllowed, Boolean.TRUE)).booleanValue();
   }
   
   /**
    * Sets a boolean indicating whether groups
    * are allowed in the search.
    *
    * @param groupSearchAllowed   boolean
    */
   public void setGroupSearchAllowed(boolean groupSearchAllowed) 
   {
      fGroupSearchAllowed = Boolean.valueOf(groupSearchAllowed);
   }

   /**
    * Returns a boolean indicating whether 
    * multiple selections are allowed.
    *
    * @return boolean
    */
   public boolean isMultipleSelectionsAllowed() {
      return ((Boolean)getPropertyOrBindingValue("multipleSelectionsAllowed", Boolean.class, 
                              fMultipleSelectionsAllowed, Boolean.TRUE)).booleanValue();
   }
   
   /**
    * Sets a boolean indicating whether 
    * multiple selections are allowed.
    *
    * @param multipleSelectionsAllowed   boolean
    */
   public void setMultipleSelectionsAllowed(boolean multipleSelectionsAllowed) 
   {
      fMultipleSelectionsAllowed = multipleSelectionsAllowed;
   }

   /**
    * @return the client Id of a component to refresh as part
    * of the action methods on the 'Apply' action. 
    */
   public String getRefreshOnApply() {
      return (String)getPropertyOrBindingValue("refreshOnApply", String.class, 
                  fRefreshOnApply, null);
   }

   /**
    * @param refreshOnApply  set the client Id of a component to
    *          refresh as part of the action methods on the 'Apply'
    *          action. 
    */
   public void setRefreshOnApply(String refreshOnApply) {
      fRefreshOnApply = refreshOnApply;
   }

   /**
    * Returns a boolean indicating whether roles are allowed 
    * in the search.
    *
    * @return boolean
    */
   public boolean isRoleSearchAllowed() {
      return ((Boolean)getPropertyOrBindingValue("roleSearchAllowed", Boolean.class, 
                              fRoleSearchAllowed, Boolean.TRUE)).booleanValue();
   }
   
   /**
    * Sets a boolean indicating whether roles are allowed
    * in the search.
    *
    * @param roleSearchAllowed   boolean
    */
   public void setRoleSearchAllowed(boolean roleSearchAllowed) 
   {
      fRoleSearchAllowed = roleSearchAllowed;
   }

   /**
    * Returns a boolean indicating whether users are allowed 
    * in the search.
    *
    * @return boolean
    */
   public boolean isUserSearchAllowed() {
      return ((Boolean)getPropertyOrBindingValue("userSearchAllowed", Boolean.class, 
                              fUserSearchAllowed, Boolean.TRUE)).booleanValue();
   }
   
   /**
    * Sets a boolean indicating whether users are allowed 
    * in the search.
    *
    * @param userSearchAllowed   boolean
    */
   public void setUserSearchAllowed(boolean userSearchAllowed) 
   {
      fUserSearchAllowed = userSearchAllowed;
   }
   
   /**
    * @return the value expression for attribute <code>targetValue</code>
    */
   public ValueExpression getTargetValue() {
      // Null when the attribute has no expression; apply and initial loading then throw
      // FacesException.
      return fCompositeNamingContainer.getValueExpression("targetValue");
   }
   
   
   /**
    * Listener for action <code>cancel</code> on the actionBar
    * of the pop-dialog
    * 
    * @param actionEvent
    */
   public void cancelButton_actionListener(ActionEvent actionEvent)
   {
      resetBeanState();
   }
   
   /**
    * Listener for apply principal picker changes
    * 
    * @param actionEvent
    */
   public void applyButton_actionListener(ActionEvent actionEvent)
   {
      
      ValueExpression targetValueBinding = getTargetValue();
      
      if (targetValueBinding == null) {
         // Checked before reading the selection so a missing binding fails before any value is
         // written.
         throw new FacesException("targetValue value binding is not set!");
      }
      
      ELContext elContext = getFacesContext().getELContext();
      Class<?> type = targetValueBinding.getType(elContext);
      
      // get list
      Collection<?> selectedModels = getSelectedPrincipalsProvider().getList();
      
      // An empty selection writes null whatever the target type, including the array, list and
      // String forms.
      if (selectedModels.isEmpty()) {
         targetValueBinding.setValue(elContext, null);
      } 
      else if (!isMultipleSelectionsAllowed()) {
         IPrincipalProvider model = (IPrincipalProvider)selectedModels.iterator().next();
         // The binding gets the underlying model, not the wrapper used as the table row type.
         if (model instanceof SimpleWrappedPrincipalModel) {
            model = ((SimpleWrappedPrincipalModel)model).getWrappedPrincipalModel();
         }
         
         // set the value
         if (IPrincipalProvider.class.isAssignableFrom(type)) {
            targetValueBinding.setValue(elContext, model);
         }
         else if (IURI.class.isAssignableFrom(type)) {
            // Cast assumes the unwrapped IPrincipalProvider is a PrincipalModel, since only that
            // type exposes the URI.
            targetValueBinding.setValue(elContext, ((PrincipalModel)model).getPrincipalURI());
         }
         else if (String.class.isAssignableFrom(type)) {
            targetValueBinding.setValue(elContext, ((PrincipalModel)model).getPrincipalURI().toString());
         }
         else {
            throw new FacesException("targetValue binding must accept an IPrincipalProvider, IURI " +
                                     "or String object");
         }
      }
      else {
         // Entries that are not IPrincipalProvider, or not PrincipalModel in the URI and String
         // branches, are left out without error.
         if (PrincipalModelList.class.isAssignableFrom(type)) {
            // create new list
            List<IPrincipalProvider> membersList =  new ArrayList<IPrincipalProvider>();
            for (Object model : selectedModels) {
               if (model instanceof SimpleWrappedPrincipalModel) {
                  model = ((SimpleWrappedPrincipalModel)model).getWrappedPrincipalModel();
               }
               if (model instanceof IPrincipalProvider) {
                  membersList.add((IPrincipalProvider)model);
               }
            }
            // set the value
            targetValueBinding.setValue(elContext, 
                     new PrincipalModelList(membersList));
         }
         else if (String[].class.isAssignableFrom(type)) {
            // create new list
            List<String> membersList =  new ArrayList<String>();
            for (Object model : selectedModels) {
               if (model instanceof SimpleWrappedPrincipalModel) {
                  model = ((SimpleWrappedPrincipalModel)model).getWrappedPrincipalModel();
               }
               if (model instanceof PrincipalModel) {
                  membersList.add(((PrincipalModel)model).getPrincipalURI().toString());
               }
            }
            // set the value
            targetValueBinding.setValue(elContext, 
                  (String[])membersList.toArray(new String[membersList.size()]));
         }
         else if (IURI[].class.isAssignableFrom(type)) {
            // create new list
            List<IURI> membersList =  new ArrayList<IURI>();
            for (Object model : selectedModels) {
               if (model instanceof SimpleWrappedPrincipalModel) {
                  model = ((SimpleWrappedPrincipalModel)model).getWrappedPrincipalModel();
               }
               if (model instanceof PrincipalModel) {
                  membersList.add(((PrincipalModel)model).getPrincipalURI());
               }
            }
            // set the value
            targetValueBinding.setValue(elContext, 
                  (IURI[])membersList.toArray(new IURI[membersList.size()]));
         }
         else if (String.class.isAssignableFrom(type)) {
            // create new list
            List<String> membersList =  new ArrayList<String>();
            for (Object model : selectedModels) {
               if (model instanceof SimpleWrappedPrincipalModel) {
                  model = ((SimpleWrappedPrincipalModel)model).getWrappedPrincipalModel();
               }
               if (model instanceof PrincipalModel) {
                  membersList.add(((PrincipalModel)model).getPrincipalURI().toString());
               }
            }
            // set the value
            targetValueBinding.setValue(elContext, 
                                       ListTools.collectionToString(membersList));
         }
         else {
            throw new FacesException("targetValue binding must accept a PrincipalModelList, " +
                                   "String[], IURI[] or String object");
         }
      }
      
      // Clears state after writing so the next showing reads the value just applied, when
      // refreshOnShow is set.
      resetBeanState();
   }
   
   /**
    * Resets the state of this bean and for the components used
    * in it.
    */
   protected void resetBeanState() {
      // Only a composite that is an AbstractCompositeViewControl with refreshOnShow set is reset;
      // otherwise providers and selections stay as they are between showings. fLastSearchStateSet
      // is never cleared here.
      if (fCompositeNamingContainer instanceof AbstractCompositeViewControl &&
            ((AbstractCompositeViewControl)fCompositeNamingContainer).isRefreshOnShow()) {
         // Nulling the providers makes getSearchResults and getSelectedPrincipalsProvider build
         // new ones on next access, so any unapplied selection is dropped.
         fSearchResultsContentProvider = null;
         fSelectedPrincipalsProvider = null;
         
         UIComponent availableListbox = (UIComponent)findComponent(fCompositeNamingContainer,
                                                                   "availablePrincipalsListBox");
         // Row caches are reset and the DataTable value cleared so the tables do not keep rows
         // from the providers that were just discarded.
         if (availableListbox instanceof IExtendedTable) {
            ((IExtendedTable)availableListbox).resetRowCaches();
            if (availableListbox instanceof DataTable) {
               ((DataTable)availableListbox).setValue(null);
            }
         }
         
         UIComponent selectedListbox = (UIComponent)findComponent(fCompositeNamingContainer,
                                                                  "selectedPrincipalsListBox");
         if (selectedListbox instanceof IExtendedTable) {
            ((IExtendedTable)selectedListbox).resetRowCaches();
            if (selectedListbox instanceof DataTable) {
               ((DataTable)selectedListbox).setValue(null);
            }
         }
      }
   }
   
   /**
    * This method will retrieve a managed bean for the data
    * grid of available principals from directory that match 
    * from the search string entered by a user.
    *
    * @return the provider of search results
    */
   public DirectorySearchProvider getSearchResults() {
      if (fSearchResultsContentProvider == null) {
         fSearchResultsContentProvider = new DirectorySearchProvider();
         
         FacesContext ctx = FacesContext.getCurrentInstance();
         ELContext elContext = ctx.getELContext();
         ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();

         fSearchResultsContentProvider.setRowIdExpression(
                                 expressionFactory.createValueExpression(elContext,
                                 "#{row.principalDN}", Object.class));                    
         fSearchResultsContentProvider.setRowType(SimpleWrappedPrincipalModel.class);

         // set the default search type
         fSearchResultsContentProvider.setSearchType(getDefaultSearchType());
         
         // Calling this may build the selected-principals provider first, so initial selections
         // are excluded from the first results.
         List<IPrincipalProvider> list = getSelectedPrincipalsProvider().getList();
         // Principals already selected are kept out of the search results.
         fSearchResultsContentProvider.setExcludePrincipalsList(list);
      }
      
      return fSearchResultsContentProvider;
   }
   
   
   /**
    * This method gets invoked every time the selected Principals 
    * ListTableContentProvider is instantiated, in order to initialize its data.
    * 
    * @return the list of Principal models, initialized from the targetValue expression provided
    * on the UIComponent.
    */
   protected List<IPrincipalProvider> getInitialSelectedPrincipals()
   throws PortalException 
   {
      
      ValueExpression targetValueBinding = getTargetValue();
      
      if (targetValueBinding == null) {
         throw new FacesException("targetValue value binding is not set!");
      }
      
      List<IPrincipalProvider> principalList = new ArrayList<IPrincipalProvider>();

      
      ELContext elContext = getFacesContext().getELContext();
      
      Object targetValue = targetValueBinding.getValue(elContext);
      
      // A null target value yields an empty list, so the picker starts with nothing selected.
      if (targetValue != null) {
         
         Class<?> type = targetValueBinding.getType(elContext);
      
         // The read side uses the same mode as applyButton_actionListener, so changing
         // multipleSelectionsAllowed changes which target types are accepted.
         if (!isMultipleSelectionsAllowed()) {
            if (IPrincipalProvider.class.isAssignableFrom(type)) {
               PrincipalModel model = (PrincipalModel)targetValue;
               principalList.add(model);
            }
            else if (IURI.class.isAssignableFrom(type)) {
               IURI principalURI = (IURI)targetValue;
               PrincipalModel model = (PrincipalModel)PrincipalModelFactory.createPrincipalModel(principalURI);
               principalList.add(model);
            }
            else if (String.class.isAssignableFrom(type)) {
               String targetURIStr = (String)targetValue;
               IURI uri;
               try {
                  uri = PortalSystem.getPortalSystem().acquireURI(targetURIStr);
               }
               catch (PortalException e) {
                  throw new FacesException(e);                 
               }               
               // A String for which acquireURI returns null adds no entry; an exception from
               // acquireURI is rethrown as FacesException.
               if (uri != null) {
                  PrincipalModel model = (PrincipalModel)PrincipalModelFactory.createPrincipalModel(uri);
                  principalList.add(model);
               }
            }
            else {
               throw new FacesException("targetValue binding must return a PrincipalModel, " +
                                     "IURI or String object");
            }
         } 
         else {
            // Any List is accepted, but only its PrincipalModel items are kept.
            if (List.class.isAssignableFrom(type)) {
               List<?> principalModelList = (List<?>)targetValue;
               for (Object item : principalModelList) {
                  if (item instanceof PrincipalModel) {
                     PrincipalModel model = (PrincipalModel)item;
                     principalList.add(model);   
                  }
               }
            }
            else if (String[].class.isAssignableFrom(type)) {
               String[] strings = (String[])targetValue;
               for (String string : strings) {
                  // Array strings go straight to the factory, unlike the single String form, which
                  // is resolved through acquireURI first.
                  PrincipalModel model = (PrincipalModel)PrincipalModelFactory.createPrincipalModel(string);
                  principalList.add(model);   
               }                  
            }
            else if (IURI[].class.isAssignableFrom(type)) {
               IURI[] uris = (IURI[])targetValue;
               for (IURI iuri : uris) {
                  PrincipalModel model = (PrincipalModel)PrincipalModelFactory.createPrincipalModel(iuri);
                  principalList.add(model);   
               }                  
            }
            else if (String.class.isAssignableFrom(type)) {
               List<?> principalURIList = ListTools.stringToList((String)targetValue);
               for (Object object : principalURIList) {
                  IURI uri;
                  try {
                     uri = PortalSystem.getPortalSystem().acquireURI((String)object);
                  }
                  catch (PortalException e) {
                     throw new FacesException(e);                 
                  }               
                  if (uri != null) {
                     PrincipalModel model = (PrincipalModel)PrincipalModelFactory.createPrincipalModel(uri);
                     principalList.add(model);
                  }
               }
            }
            else {
               throw new FacesException("targetValue binding must return a PrincipalModelList, " +
                                     "String[], IURI[] or String object");
            }
         }
      }

      return principalList;
   }
   
   public SearchBar getSearchBarControl() {
      // Looked up from the view root, not within this composite.
      SearchBar searchBar = (SearchBar)findComponentInRoot("searchBarControl");
      
      return searchBar;
   }
   
   
   /**
    * Manually triggers the search action.
    * 
    * @return string representing the action command to process, where
    *       a null return value indicates the current view should
    *       be returned.
    */
   public String doSearch() {
      
      // Re-reads the current selection so principals chosen after the search provider was built
      // are also excluded.
      List<IPrincipalProvider> list = getSelectedPrincipalsProvider().getList();
      fSearchResultsContentProvider.setExcludePrincipalsList(list);
      
      // Runs after the exclusion list is updated so the refreshed results already leave out
      // current selections.
      fSearchResultsContentProvider.refresh();
      
      // Stays true for the life of the bean; resetBeanState does not clear it.
      fLastSearchStateSet = true;


      return null;
   }
   
   /**
    * @return true once a search has been made through
    *       {@link #doSearch()} and false otherwise.
    */
   public boolean isLastSearchStateSet() {
      return fLastSearchStateSet; 
   }

}
