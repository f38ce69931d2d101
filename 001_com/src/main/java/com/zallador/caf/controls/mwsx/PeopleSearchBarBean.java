/*
 * Holds the state behind the people search bar: which principal types may be searched, default
 * search options, the directory list, per-type attribute pickers and a stack of people search
 * filters. The filter list lives in the active query's refine fields under "searchFilters", and a
 * lazily created list provider wraps that same list for the table. refreshStackCommand_action and
 * clearSearchForm replace the list with a fresh one-entry list. Before invoke application, the
 * advanced-search flag is written into the refine fields, so isCurrentSearchAdvanced can fall back
 * on it when neither tab is selected.
 */
package com.zallador.caf.controls.mwsx;

import com.talrero.caf.faces.component.search.view.SearchBarControlBean;
import com.talrero.caf.faces.component.select.html.HtmlSelectOne;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.dir.DirectoryServicesSelectItemGroupProvider;
import com.talrero.caf.faces.data.dir.PeopleSearchFilter;
import com.talrero.caf.faces.data.dir.PrincipalAttributeValueSource;
import com.talrero.caf.faces.data.dir.PrincipalAttributeValueSourceSelectItemGroupProvider;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;
import com.talrero.caf.faces.search.options.InMemorySearchOptionsManager;
import com.talrero.caf.faces.search.query.DefaultSearchQueryFactory;
import com.talrero.caf.faces.search.query.ISearchBarPageBean;
import com.talrero.caf.faces.search.query.ISearchQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.model.SelectItem;

/**
 * Control Page Bean for the people search bar control.
 */

public class PeopleSearchBarBean extends SearchBarControlBean implements ISearchBarPageBean {

	/**
	 * Default Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null until getAvailableDirectories is first called or a setter supplies a provider.
	 */
	protected ISelectItemGroupProvider fAvailableDirectories;

	protected PrincipalAttributeValueSourceSelectItemGroupProvider fUserAdvancedAttrItemProvider;
	protected PrincipalAttributeValueSourceSelectItemGroupProvider fGroupAdvancedAttrItemProvider;
	protected PrincipalAttributeValueSourceSelectItemGroupProvider fRoleAdvancedAttrItemProvider;

	/**
	 * Null means no local value, so the matching getter falls back to the binding or to TRUE.
	 */
	protected Boolean isUserSearchAllowed = null;
	protected Boolean isGroupSearchAllowed = null;
	protected Boolean isRoleSearchAllowed = null;

	/**
	 * Created on the first call to getDirSearchFilterListProvider and then reused for the bean's
	 * lifetime.
	 */
	private SelectableListTableContentProvider dirSearchFilterListProvider = null;

	private static final String[][] DIRSEARCHFILTERLISTPROVIDER_PROPERTY_BINDINGS = {
			{ "#{DirSearchFilterListProvider.rowType}",
					"com.talrero.caf.faces.data.dir.PeopleSearchFilter" },
			{ "#{DirSearchFilterListProvider.rowVariable}", "row" },
			{ "#{DirSearchFilterListProvider.rowIdExpression}", "#{row.id}" },
			{ "#{DirSearchFilterListProvider.list}",
					"#{PeopleSearchBarBean.dirSearchFilterList}" } };

	public PeopleSearchBarBean() {
		// The factory is given this bean, which implements ISearchBarPageBean and defines
		// loadSearchQueryDefaults below.
		setSearchQueryFactory(new DefaultSearchQueryFactory(this));
		setSearchOptionsManager(new InMemorySearchOptionsManager());

		// Initial options: open on the refined simple search tab, cap results at 50 (stored as a
		// string), and don't run a search when the bar is displayed.
		Map<String, Object> option = new HashMap<String, Object>();
		option.put("initialSearchTab", "simpleSearch/refined");
		option.put("maxResults", "50");
		option.put("runSearchOnDisplay", Boolean.FALSE);

		getSearchOptionsManager().updateSearchOptions(option);
	}

	public List<PeopleSearchFilter> getDirSearchFilterList() {
		// Whatever list is stored under the key is treated as the filter list. When the key is
		// absent, a list holding one empty filter is stored, so the table shows one row and later
		// calls return that same list.
		List<PeopleSearchFilter> filters = (List) getActiveSearchQuery()
				.getRefineFields().get("searchFilters");
		if (filters == null) {
			filters = new ArrayList<PeopleSearchFilter>();
			filters.add(new PeopleSearchFilter());
			getActiveSearchQuery().getRefineFields().put("searchFilters",
					filters);
		}
		return filters;
	}

	// stores the provider's filter list in the query and serializes the state with refining on
	@Override
	protected String getActiveQueryStateString() {
		// The refining flag is saved so the finally block restores it even if serialization
		// throws.
		boolean simpleSearchRefining = isSimpleSearchRefining();
		// The provider's list, which the table may have edited, is written back into the query,
		// and refining is forced on, so the serialized state includes the filters.
		List<?> list = getDirSearchFilterListProvider().getList();
		getActiveSearchQuery().getRefineFields().put("searchFilters", list);
		setSimpleSearchRefining(true);

		try {
			String activeQueryStateString = super.getActiveQueryStateString();
			return activeQueryStateString;
		} finally {
			setSimpleSearchRefining(simpleSearchRefining);
		}
	}

	@Override
	protected void beforeInvokeApplication() {
		super.beforeInvokeApplication();
		// The advanced tab sets the flag and the simple tab removes it; when neither tab is
		// selected, the flag from an earlier request is left in place.
		if (isSearchBarOnAdvancedTab()) {
			getActiveSearchQuery().getRefineFields().put("isAdvancedSearch",
					Boolean.TRUE);
		} else if (isSearchBarOnSimpleTab()) {
			getActiveSearchQuery().getRefineFields().remove("isAdvancedSearch");
		}

	}

	public boolean isUserSearchAllowed() {
		// Uses the local field if set, otherwise the binding, otherwise TRUE; the result is
		// unboxed to a primitive boolean.
		return (Boolean) getPropertyOrBindingValue(
				"userSearchAllowed", Boolean.class,
				isUserSearchAllowed, Boolean.TRUE);
	}

	public void setUserSearchAllowed(boolean isUserSearchAllowed) {
		this.isUserSearchAllowed = isUserSearchAllowed;
	}

	public boolean isGroupSearchAllowed() {
		return (Boolean) getPropertyOrBindingValue(
				"groupSearchAllowed", Boolean.class,
				isGroupSearchAllowed, Boolean.TRUE);
	}

	public void setGroupSearchAllowed(boolean isGroupSearchAllowed) {
		this.isGroupSearchAllowed = isGroupSearchAllowed;
	}

	public boolean isRoleSearchAllowed() {
		return (Boolean) getPropertyOrBindingValue(
				"roleSearchAllowed", Boolean.class,
				isRoleSearchAllowed, Boolean.TRUE);
	}

	public void setRoleSearchAllowed(boolean isRoleSearchAllowed) {
		this.isRoleSearchAllowed = isRoleSearchAllowed;
	}

	public boolean isMultiSearchForType() {
		int count = 0;

		// For example, with users and groups allowed and roles off, count is 2 and the result is
		// true; with a single allowed type it is false.
		count += isRoleSearchAllowed() ? 1 : 0;
		count += isGroupSearchAllowed() ? 1 : 0;
		count += isUserSearchAllowed() ? 1 : 0;

		return count > 1;
	}

	public void loadSearchQueryDefaults(ISearchQuery query) {
		// The first allowed type, checked in the order users, groups, roles, becomes the default
		// searchType; if none is allowed, searchType is not set. The directory is always "*".
		if (isUserSearchAllowed()) {
			query.getRefineFields().put("searchType", "users");
		} else if (isGroupSearchAllowed()) {
			query.getRefineFields().put("searchType", "groups");
		} else if (isRoleSearchAllowed()) {
			query.getRefineFields().put("searchType", "roles");
		}
		query.getRefineFields().put("directory", "*");
	}

	/**
	 * Sets the provider of available directories.
	 * 
	 * @param avDirs
	 *            the availableDirectories to set
	 */
	public void setAvailableDirectories(ISelectItemGroupProvider avDirs) {
		fAvailableDirectories = avDirs;
	}

	/**
	 * Gets the provider of available directories.
	 * 
	 * @return the availableDirectories, or if not set, a default directory
	 *         services provider.
	 */
	public ISelectItemGroupProvider getAvailableDirectories() {
		if (fAvailableDirectories == null) {
			fAvailableDirectories = new DirectoryServicesSelectItemGroupProvider();
		}
		return fAvailableDirectories;
	}

	public boolean isCurrentSearchAdvanced() {
		if (isSearchBarOnAdvancedTab()) {
			return true;
		}

		if (isSearchBarOnSimpleTab()) {
			return false;
		}

		Object object = getActiveSearchQuery().getRefineFields().get(
				"isAdvancedSearch");
		return Boolean.TRUE.equals(object);
	}

	/**
	 * Returns the available user attributes select item group provider
	 */
	protected PrincipalAttributeValueSourceSelectItemGroupProvider getUserAttributeItemGroup() {
		// The user, group and role providers are each built once, and they differ only in their
		// first constructor argument.
		if (fUserAdvancedAttrItemProvider == null) {
			fUserAdvancedAttrItemProvider = new PrincipalAttributeValueSourceSelectItemGroupProvider(
					0,
					true);
		}
		return fUserAdvancedAttrItemProvider;
	}

	/**
	 * Returns the available group attributes select item group provider
	 */
	protected PrincipalAttributeValueSourceSelectItemGroupProvider getGroupAttributeItemGroup() {
		if (fGroupAdvancedAttrItemProvider == null) {
			fGroupAdvancedAttrItemProvider = new PrincipalAttributeValueSourceSelectItemGroupProvider(
					1,
					true);
		}
		return fGroupAdvancedAttrItemProvider;
	}

	/**
	 * Returns the available role attributes select item group provider
	 */
	protected PrincipalAttributeValueSourceSelectItemGroupProvider getRoleAttributeItemGroup() {
		if (fRoleAdvancedAttrItemProvider == null) {
			fRoleAdvancedAttrItemProvider = new PrincipalAttributeValueSourceSelectItemGroupProvider(
					2,
					true);
		}
		return fRoleAdvancedAttrItemProvider;
	}

	protected SelectItem[] fStaticRoleAttributeItems;

	public SelectItem[] getStaticRoleAttributeItems() {
		// Built and cached on the first call, so the bundle labels are resolved only once and
		// reused after that.
		if (fStaticRoleAttributeItems == null) {
			fStaticRoleAttributeItems = new SelectItem[] {
					new SelectItem(new PrincipalAttributeValueSource(null,
							"roleName"),
							(String) resolveExpression("#{WmPortalLibrary.resourceBundle['component.people-picker.filter.role.attribute.roleName']}")),
					new SelectItem(new PrincipalAttributeValueSource(null,
							"roleId"),
							(String) resolveExpression("#{WmPortalLibrary.resourceBundle['component.people-picker.filter.role.attribute.roleID']}")) };
		}
		return fStaticRoleAttributeItems;
	}

	/**
	 * Returns the current ExtensibleAttributeItemGroup, depending on the type
	 * of object being searched
	 * 
	 * @return The current ExtensibleAttributeItemGroup, depending on the type
	 *         of object being searched
	 */
	public PrincipalAttributeValueSourceSelectItemGroupProvider getExtAttributeItemGroup() {
		// Reads the searchForType select's value and returns the provider for that type; any other
		// value, including null, yields null.
		Object value = ComponentUtils.getPropertyOrBindingValue(
				getFacesContext(), getSearchForType(), "value", null, null);

		if ("roles".equals(value)) {
			return getRoleAttributeItemGroup();
		} else if ("groups".equals(value)) {
			return getGroupAttributeItemGroup();
		} else if ("users".equals(value)) {
			return getUserAttributeItemGroup();
		}

		return null;
	}

	public String refreshStackCommand_action() {
		// The key is removed first, so getDirSearchFilterList stores and returns a new one-filter
		// list, which the provider then wraps.
		getActiveSearchQuery().getRefineFields().remove("searchFilters");
		getDirSearchFilterListProvider().setList(getDirSearchFilterList());
		return null;
	}

	public HtmlSelectOne getSearchForType() {
		return (HtmlSelectOne) findComponentInRoot("searchForType");
	}

	public SelectableListTableContentProvider getDirSearchFilterListProvider() {
		if (dirSearchFilterListProvider == null) {
			dirSearchFilterListProvider = new SelectableListTableContentProvider();

			dirSearchFilterListProvider.setRowType(PeopleSearchFilter.class);
			dirSearchFilterListProvider.setRowVariable("row");
			dirSearchFilterListProvider
					.setRowIdExpression(createValueExpression("#{row.id}"));
			// On creation, the provider wraps the same list object that is stored in the query, so
			// edits made through the table reach the query.
			dirSearchFilterListProvider.setList(getDirSearchFilterList());
		}

		return dirSearchFilterListProvider;
	}
	
	@Override
    public String clearSearchForm() {
		// reset the search filters to a fresh list in the list provider
		refreshStackCommand_action();
		return super.clearSearchForm();
    }
}
