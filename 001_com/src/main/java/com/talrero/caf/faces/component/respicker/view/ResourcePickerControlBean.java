/*
 * Backs a resource picker that lets a user browse portal containers below a root URI, select
 * items, and write the selection back through the composite's targetValue binding. Children of the
 * current container are shown through a filtered, selectable provider. Items selected elsewhere
 * are kept in a second provider, so a selection survives navigation. Each container change
 * re-splits all selected ids between the two providers by comparing each item's parentID with the
 * new container, and clears the cached breadcrumb list so it is rebuilt on the next read. The
 * children provider seeds both providers from targetValue when it is first created, and
 * applyButton_actionListener merges both selections and converts them to the bound type.
 */
package com.talrero.caf.faces.component.respicker.view;

import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.bean.BaseCompositeViewControlPageBean;
import com.talrero.caf.faces.component.table.html.AsyncTable;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.object.ListTableContentProvider;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;
import com.talrero.caf.faces.data.portal.FilteredPortalContainerModel;
import com.talrero.caf.faces.data.portal.PortalContainerModel;
import com.talrero.caf.faces.data.portal.PortalItemModel;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

public class ResourcePickerControlBean extends BaseCompositeViewControlPageBean {
	private static final long serialVersionUID = 1L;

	protected String fRootURI = null;
	/**
	 * Id of the container being browsed; it stays null until it is first read or set, and then
	 * defaults to getRootURI().
	 */
	protected String fCurrentContainerURI = null;
	protected String fCurrentFilterTerm = "";
	protected String fRefreshOnApply = null;
	/**
	 * Breadcrumb path from the root down to the current container; null marks it stale, and
	 * getAncestorContainersList rebuilds it on the next call.
	 */
	protected List<PortalItemModel> fAncestorContainersList = null;
	/**
	 * Boxed so it can stay null until setMultipleSelectionsAllowed is called.
	 */
	protected Boolean fMultipleSelectionsAllowed = null;
	/**
	 * Children of the current container, filtered by the current filter term; its selected row ids
	 * are the selected items whose parent is the current container.
	 */
	protected FilteredPortalContainerModel selectableContainerChildrenProvider = null;
	protected ListTableContentProvider ancestorContainersListProvider = null;
	/**
	 * Holds the selected items whose parent is not the current container, both as its list and as
	 * its selected row ids.
	 */
	protected SelectableListTableContentProvider selectedFromOtherContainersProvider = null;

	public ResourcePickerControlBean() {
		super();
	}
	
	/**
	 * Inserts at index 0 while walking parent ids upward from the current container, so the list
	 * reads root first. The walk stops at the root URI, at a null parent, or at a URI that is not
	 * an IThingID. Example: root R and current C, with C's parent B and B's parent R, gives [R, B,
	 * C]. If the current container is not below the root, the walk goes on to the topmost thing.
	 */
	public List<PortalItemModel> getAncestorContainersList() {
		if (fAncestorContainersList == null) {
			fAncestorContainersList = new ArrayList<PortalItemModel>();
			try {
				IURI rootURI = PortalSystem.getPortalSystem()
						.acquireURI(getRootURI());
				IURI containerThingID = PortalSystem.getPortalSystem()
						.acquireURI(getCurrentContainerURI());				
				fAncestorContainersList.add(0,new PortalItemModel(
						(IThingID) containerThingID));
				
				// When the current container is the root, the list holds only that one entry.
				if (!EqualsUtil.areEqual(rootURI, containerThingID) && containerThingID instanceof IThingID) {
					do {
						containerThingID = ((IThingID) containerThingID)
								.getThing().getParentID();						
						// A null parent means the top of the hierarchy was passed without meeting
						// the root.
						if(containerThingID == null) {
							break;
						}
						fAncestorContainersList.add(0,new PortalItemModel(
								(IThingID) containerThingID));
					} while ((EqualsUtil.areEqual(rootURI, containerThingID) == false)
							&& (containerThingID instanceof IThingID));
				}
			} catch (PortalException pe) {
				// Portal lookup failures reach JSF as a FacesException.
				throw new FacesException(pe);
			}
		}
		return fAncestorContainersList;
	}

	public void setAncestorContainersList(
			List<PortalItemModel> ancestorContainersList) {
		fAncestorContainersList = ancestorContainersList;
	}

	public String getRootURI() {
		return (String) getPropertyOrBindingValue("rootURI", String.class,
				fRootURI, "folder.root");
	}

	/**
	 * Also makes the new root the current container, but only when no container has been set yet,
	 * so a later root change keeps the user's position.
	 */
	public void setRootURI(String rootThingID) {
		fRootURI = rootThingID;
		if (fCurrentContainerURI == null) {
			setCurrentContainerURI(fRootURI);
		}
	}

	/**
	 * The root fallback is cached on first read, so later changes to rootURI no longer move the
	 * current container.
	 */
	public String getCurrentContainerURI() {
		if (fCurrentContainerURI == null) {
			fCurrentContainerURI = getRootURI();
		}
		return fCurrentContainerURI;
	}

	/**
	 * Does nothing when the URI is unchanged. Otherwise it clears the breadcrumb cache and
	 * redistributes every selected id from both providers. Items whose parentID equals the new
	 * container become selections in the children provider. The rest become both the list and the
	 * selected ids of the other-containers provider.
	 */
	public void setCurrentContainerURI(String currentContainerURI) {
		if (EqualsUtil.areEqual(fCurrentContainerURI, currentContainerURI) == false)
		{
			//Reset the ancestor list
			fAncestorContainersList = null;
			
			// Both providers are fetched before the new URI is stored, so the children provider is
			// still tied to the old container while its selected ids are read below.
			PortalContainerModel currentContainerProvider = getSelectableContainerChildrenProvider();
			SelectableListTableContentProvider otherContainerProvider = getSelectedFromOtherContainersProvider();

			//Set the new container
			fCurrentContainerURI = currentContainerURI;

			//Split the selected items between the new current container and other containers
			List<String> currentContainerSelectedRowIds = new ArrayList<String>();
			List<String> otherContainerSelectedRowIds = new ArrayList<String>();
			List<PortalItemModel> otherContainerModelList = new ArrayList<PortalItemModel>();			

			IThingID currentContainerThingID = getCurrentContainerThingID();

			Collection<String> currentContainerSelectedRows = currentContainerProvider
					.getRowSelectedIds();
			// Only String ids are considered; each becomes a PortalItemModel so its parentID can
			// be compared with the new container.
			for (Object object : currentContainerSelectedRows) {
				if (object instanceof String) {
					PortalItemModel itemModel = new PortalItemModel();
					itemModel.setItemID((String) object);
					// An item whose parent is the new container stays selectable in the main
					// table; any other item moves to the other-containers provider and stays
					// selected while out of view.
					if (currentContainerThingID.equals(itemModel.getValue("parentID")) == true) {
						currentContainerSelectedRowIds.add(itemModel
								.getItemID());
					} else {
						otherContainerSelectedRowIds.add(itemModel.getItemID());
						otherContainerModelList.add(itemModel);
					}
				}
			}

			// Items already held for other containers are checked again, so navigating into an
			// item's parent moves it back to the main table.
			List<Object> otherContainersSelectedRows = otherContainerProvider
					.getSelectedRows();
			for (Object object : otherContainersSelectedRows) {
				if (object instanceof PortalItemModel) {
					PortalItemModel itemModel = (PortalItemModel) object;
					if (currentContainerThingID.equals(itemModel
							.getValue("parentID")) == true) {
						currentContainerSelectedRowIds.add(itemModel
								.getItemID());
					} else {
						otherContainerSelectedRowIds.add(itemModel.getItemID());
						otherContainerModelList.add(itemModel);
					}
				}
			}

			// Replaces rather than appends, so the other-containers provider ends up holding
			// exactly the items gathered by the two loops.
			otherContainerProvider.setList(otherContainerModelList);
			otherContainerProvider
					.setRowSelectedIds(otherContainerSelectedRowIds);
			currentContainerProvider
					.setRowSelectedIds(currentContainerSelectedRowIds);
		}
	}

	public String getCurrentFilterTerm() {
		return (String) getPropertyOrBindingValue("currentFilterTerm",
				String.class, fCurrentFilterTerm, null);
	}

	public void setCurrentFilterTerm(String currentFilterTerm) {
		fCurrentFilterTerm = currentFilterTerm;
	}

	/**
	 * Both tables are found by id within the view root; the navigation actions set their first row
	 * to 0 so paging restarts in the new container.
	 */
	protected AsyncTable getTable() {
		return (AsyncTable) findComponentInRoot("resTable");
	}
	protected AsyncTable getOtherTable() {
		return (AsyncTable) findComponentInRoot("othersResTable");
	}

	public String getRefreshOnApply() {
		return (String) getPropertyOrBindingValue("refreshOnApply",
				String.class, fRefreshOnApply, null);
	}

	public void setRefreshOnApply(String refreshOnApply) {
		fRefreshOnApply = refreshOnApply;
	}
	
	/**
	 * Returns null, after reporting through error(), when the portal cannot acquire the URI.
	 */
	public IThingID getCurrentContainerThingID() {
		try {
			return (IThingID) PortalSystem.getPortalSystem().acquireURI(
					getCurrentContainerURI());
		} catch (PortalException e) {
			error(e);
		}
		return null;
	}

	public boolean isMultipleSelectionsAllowed() {
		return (Boolean) getPropertyOrBindingValue("multipleSelectionsAllowed",
				Boolean.class, fMultipleSelectionsAllowed, Boolean.TRUE);
	}

	public void setMultipleSelectionsAllowed(boolean multipleSelectionsAllowed) {
		fMultipleSelectionsAllowed = multipleSelectionsAllowed;
	}

	/**
	 * Creates the provider once, keyed by each row's itemID, and seeds selections from targetValue
	 * when it is created. On every call it syncs the provider's container and filter term with the
	 * bean. It refreshes only when either one differs, so repeated calls during one render do not
	 * reload the data.
	 */
	public PortalContainerModel getSelectableContainerChildrenProvider() {
		if (selectableContainerChildrenProvider == null) {
			selectableContainerChildrenProvider = new FilteredPortalContainerModel();
			selectableContainerChildrenProvider.setRowVariable("row");
			FacesContext ctx = FacesContext.getCurrentInstance();
			ELContext elContext = ctx.getELContext();
			ExpressionFactory expressionFactory = ctx.getApplication()
					.getExpressionFactory();

			selectableContainerChildrenProvider
					.setRowIdExpression(expressionFactory
							.createValueExpression(elContext,
									"#{row.itemID}", Object.class));
			// Runs after the field is assigned, because populateInitialSelectedRows adds ids
			// straight to selectableContainerChildrenProvider; the container id and refresh follow
			// just below.
			populateInitialSelectedRows();
		}
		if ((EqualsUtil.areEqual(selectableContainerChildrenProvider.getContainerID(), getCurrentContainerURI()) == false) ||
			 (EqualsUtil.areEqual(selectableContainerChildrenProvider.getFilterTerm(), getCurrentFilterTerm()) == false)) {
			selectableContainerChildrenProvider.setContainerID(getCurrentContainerURI());
			selectableContainerChildrenProvider.setFilterTerm(getCurrentFilterTerm());
			selectableContainerChildrenProvider.refresh();
		}
		return selectableContainerChildrenProvider;
	}

	/**
	 * Created lazily with the same row variable and itemID row key as the children provider, so
	 * ids from either provider use the same form.
	 */
	public SelectableListTableContentProvider getSelectedFromOtherContainersProvider() {
		if (selectedFromOtherContainersProvider == null) {
			selectedFromOtherContainersProvider = new SelectableListTableContentProvider();
			selectedFromOtherContainersProvider.setRowVariable("row");
			FacesContext ctx = FacesContext.getCurrentInstance();
			ELContext elContext = ctx.getELContext();
			ExpressionFactory expressionFactory = ctx.getApplication()
					.getExpressionFactory();

			selectedFromOtherContainersProvider
					.setRowIdExpression(expressionFactory
							.createValueExpression(elContext,
									"#{row.itemID}", Object.class));
		}
		return selectedFromOtherContainersProvider;
	}

	/**
	 * After this, the next read of the children provider rebuilds it and reseeds both providers
	 * from targetValue.
	 */
	public void resetSelectedRows() {
		selectableContainerChildrenProvider = null;
		selectedFromOtherContainersProvider = null;
	}

	/**
	 * Places each item referenced by targetValue either in the children provider's selected ids or
	 * in the other-containers provider, using the same parentID test as setCurrentContainerURI.
	 * Single mode accepts a PortalItemModel, an IThingID or a String URI, and throws on anything
	 * else. Multiple mode accepts a List of these or a String[]. A String that does not resolve to
	 * an IThingID is skipped, and so is a list element of any other type.
	 */
	protected void populateInitialSelectedRows() {
		ValueExpression targetValueBinding = getTargetValue();
		if (targetValueBinding == null) {
			throw new FacesException("targetValue value binding is not set!");
		}
		ELContext elContext = getFacesContext().getELContext();
		
		// The current selection may be outside the current container;
		// such items are put into the other-containers provider
		SelectableListTableContentProvider otherContainersProvider = getSelectedFromOtherContainersProvider();

		IThingID currentContainerThingID = getCurrentContainerThingID();

		List<PortalItemModel> otherContainersList = new ArrayList<PortalItemModel>();

		// A null targetValue leaves both providers untouched, including the other-containers list.
		Object targetValue = targetValueBinding.getValue(elContext);
		if (targetValue != null) {
			Class<?> type = targetValueBinding.getType(elContext);
			if (this.isMultipleSelectionsAllowed() == false) {
				PortalItemModel itemModel = null;
				if (targetValue instanceof PortalItemModel) {
					itemModel = (PortalItemModel) targetValue;
				} else if (targetValue instanceof IThingID) {
					itemModel = new PortalItemModel((IThingID) targetValue);
				} else if (targetValue instanceof String) {
					IURI uri;
					try {
						uri = PortalSystem.getPortalSystem().acquireURI(
								(String) targetValue);
					} catch (PortalException e) {
						throw new FacesException(e);
					}
					if (uri instanceof IThingID) {
						itemModel = new PortalItemModel((IThingID) uri);
					}
				} else {
					throw new FacesException(
							"targetValue binding must accept a PortalItemModel, IThingID or String object");
				}
				if (itemModel != null) {					
					// The item's id is set to the string form of its dbID value before it is
					// recorded as a selected row id.
					Object topLevelThingIDObject = itemModel.getValue("dbID");					
					String uri = topLevelThingIDObject.toString();
					String topLevelID = uri;
					if (topLevelID.equals(itemModel.getItemID()) == false) {
						itemModel.setItemID(topLevelID);
					}
					if (currentContainerThingID.equals(itemModel
							.getValue("parentID")) == true) {
						selectableContainerChildrenProvider.getRowSelectedIds()
								.add(itemModel.getItemID());
					} else {
						otherContainersList.add(itemModel);
						otherContainersProvider.getRowSelectedIds().add(
								itemModel.getItemID());
					}
				}				
			} else {
				// A String[] binding is wrapped as a fixed-size List view, so the same loop
				// handles both shapes.
				if (String[].class.isAssignableFrom(type)) {
					targetValue = Arrays.asList((String[]) targetValue);
					type = List.class;
				}
				if (List.class.isAssignableFrom(type) == false) {
					throw new FacesException(
							"targetValue binding must return a List object");
				} else {
					for (Object item : (List) targetValue) {
						PortalItemModel itemModel = null;
						if (item instanceof PortalItemModel) {
							itemModel = (PortalItemModel) item;
						} else if (item instanceof IThingID) {
							itemModel = new PortalItemModel((IThingID) item);
						} else if (item instanceof String) {
							IURI uri;
							try {
								uri = PortalSystem.getPortalSystem()
										.acquireURI((String) item);
							} catch (PortalException e) {
								throw new FacesException(e);
							}
							if (uri instanceof IThingID) {
								itemModel = new PortalItemModel((IThingID) uri);
							}
						}
						if (itemModel != null) {
							Object topLevelThingIDObject = itemModel.getValue("dbID");
							String uri = topLevelThingIDObject.toString();
							String topLevelID = uri;
							if (topLevelID.equals(itemModel.getItemID()) == false) {
								itemModel.setItemID(topLevelID);
							}
							if (currentContainerThingID.equals(itemModel
									.getValue("parentID")) == true) {
								selectableContainerChildrenProvider
										.getRowSelectedIds().add(
												itemModel.getItemID());
							} else {
								otherContainersList.add(itemModel);
								otherContainersProvider.getRowSelectedIds()
										.add(itemModel.getItemID());
							}
						}
					}
				}
			}
			otherContainersProvider.setList(otherContainersList);
		}
	}

	/**
	 * Navigates into the URI of the children provider's current row; returning null keeps JSF on
	 * the same view.
	 */
	public String changeRootFolderLink_action() {
		Object newURI = getSelectableContainerChildrenProvider().getValue(
				"URI");		
		setCurrentContainerURI(String.valueOf(newURI));
		fAncestorContainersList = null;
		getTable().setFirst(0);
		getOtherTable().setFirst(0);
		return null;
	}

	/**
	 * Navigates to the parent of the other-containers table's current row, and
	 * setCurrentContainerURI then moves that item back into the main table's selection.
	 */
	public String changeToOtherFolderLink_action() {
		Object newURI = getSelectedFromOtherContainersProvider().getValue(
				"parentID");		
		setCurrentContainerURI(String.valueOf(newURI));
		fAncestorContainersList = null;
		getTable().setFirst(0);
		getOtherTable().setFirst(0);
		return null;
	}
	/**
	 * Returns an empty string when the current row's parentID is not an IThingID.
	 */
	public String getOtherRowParentName() {
		Object value = getSelectedFromOtherContainersProvider().getValue(
				"parentID");
		if (value instanceof IThingID) {
			PortalItemModel model = new PortalItemModel((IThingID) value);			
			return model.getName();
		}
		return "";
	}

	/**
	 * Only the paging position is reset here; the new filter term reaches the provider through
	 * getSelectableContainerChildrenProvider, which refreshes when the term differs.
	 */
	public String filter_action() {
		getTable().setFirst(0);
		return null;
	}

	/**
	 * Moves to the parent of the current container. If the current URI is not an IThingID, the
	 * container stays the same, but both tables still return to the first row.
	 */
	public String upToParentLink_action() {
		try {
			IURI rootThingID = PortalSystem.getPortalSystem().acquireURI(
					getCurrentContainerURI());
			
			if (rootThingID instanceof IThingID) {			
				String parentURI = ((IThingID) rootThingID).getThing()
						.getParentID().toString();
				setCurrentContainerURI(parentURI);
			}
			getTable().setFirst(0);
						getOtherTable().setFirst(0);
		} catch (PortalException pe) {
			throw new FacesException(pe);
		}

		return null;
	}

	
	/**
	 * Navigates to the breadcrumb entry in the ancestor provider's current row;
	 * setCurrentContainerURI clears the breadcrumb, so it is rebuilt ending at that entry.
	 */
	public String upToAncestorLink_action() {
		Object newURI = getAncestorContainersListProvider().getValue(
				"URI");		
		setCurrentContainerURI(String.valueOf(newURI));
		getTable().setFirst(0);
		getOtherTable().setFirst(0);
		return null;
	}
	
	/**
	 * Resets the provider's list whenever it no longer matches the breadcrumb list, so a rebuilt
	 * breadcrumb reaches the table.
	 */
	public ListTableContentProvider getAncestorContainersListProvider() {
		if (ancestorContainersListProvider == null) {
			ancestorContainersListProvider = new ListTableContentProvider();
			ancestorContainersListProvider.setRowVariable("row");
		}
		if(EqualsUtil.areEqual(ancestorContainersListProvider.getList(),getAncestorContainersList()) == false) {
			ancestorContainersListProvider.setList(getAncestorContainersList());
		}
		return ancestorContainersListProvider;
	}

	/**
	 * Read from the composite's naming container on every call; callers throw a FacesException
	 * when it is null.
	 */
	public ValueExpression getTargetValue() {
		return fCompositeNamingContainer.getValueExpression("targetValue");
	}

	/**
	 * Merges the selected ids of both providers, main table first, and writes them into
	 * targetValue in the bound type. In single mode only the first id is used: an empty selection
	 * writes null, and a type other than PortalItemModel, IThingID or String leaves the value
	 * unchanged. In multiple mode, a List receives PortalItemModels, a String[] receives the raw
	 * ids, and a String receives ListTools.collectionToString of them. Example: id a in the main
	 * table and id b elsewhere, with a String[] binding, gives {a, b}.
	 */
	@SuppressWarnings("unchecked")
	public void applyButton_actionListener(ActionEvent actionEvent) {
		ValueExpression targetValueBinding = getTargetValue();
		if (targetValueBinding == null) {
			throw new FacesException("targetValue value binding is not set!");
		}
		ELContext elContext = getFacesContext().getELContext();

		// Copied into a new list, so the addAll below does not change the children provider's own
		// selection.
		List<String> selectedIds = new ArrayList<String>(
				getSelectableContainerChildrenProvider().getRowSelectedIds());

		selectedIds.addAll(getSelectedFromOtherContainersProvider()
				.getRowSelectedIds());

		
		Class<?> type = targetValueBinding.getType(elContext);		
		if (!isMultipleSelectionsAllowed()) {
			if (selectedIds.isEmpty()) {
				targetValueBinding.setValue(elContext, null);
			} else {
				IThingID uri = (IThingID) PortalContainerModel
						.getURI(selectedIds.iterator().next());
				if (PortalItemModel.class.isAssignableFrom(type)) {
					targetValueBinding.setValue(elContext,
							new PortalItemModel(uri));
				} else if (IThingID.class.isAssignableFrom(type)) {
					targetValueBinding.setValue(elContext, uri);
				} else if (String.class.isAssignableFrom(type)) {
					targetValueBinding.setValue(elContext, uri.toString());
				}
			}			
		} else {
			if (List.class.isAssignableFrom(type)) {
				List<PortalItemModel> selectedModels = new ArrayList<PortalItemModel>();

				if (!selectedIds.isEmpty()) {
					for (Object selectedRowId : selectedIds) {

						IURI selectedURI;
						try {
							selectedURI = PortalContainerModel
									.getURI((String) selectedRowId);
						} catch (ContentProviderException e) {
							throw new FacesException(e);
						}
						// Ids that do not resolve to an IThingID are dropped from the List result.
						if (selectedURI instanceof IThingID) {
								selectedModels
									.add(new PortalItemModel(
											(IThingID) selectedURI));
						}

					}
				}
				// An empty selection writes an empty list, not null.
				targetValueBinding.setValue(elContext, selectedModels);
			} else if (String[].class.isAssignableFrom(type)) {
				targetValueBinding.setValue(elContext, selectedIds
						.toArray(new String[0]));
			} else if (String.class.isAssignableFrom(type)) {
				targetValueBinding.setValue(elContext,
						ListTools.collectionToString(selectedIds));
			} else {
				throw new FacesException(
						"targetValue binding must accept a List or String object");
			}
		}

	}
}
