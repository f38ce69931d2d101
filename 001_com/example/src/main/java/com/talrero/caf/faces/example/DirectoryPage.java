package com.talrero.caf.faces.example;

import com.talrero.caf.faces.data.dir.DirectorySearchProvider;
import com.talrero.caf.faces.data.dir.IPrincipalProvider;
import com.talrero.caf.faces.data.dir.PeopleSearchFilter;
import com.talrero.caf.faces.data.dir.PeopleSearchProvider;
import com.talrero.caf.faces.data.dir.PrincipalAttributeValueSource;
import com.talrero.caf.faces.data.dir.PrincipalProviderFactory;
import com.talrero.caf.faces.search.query.BaseSearchQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

/**
 * The bean of the example's directory page: a search of the directory, and a principal with its members,
 * memberships and attributes, as the request parameters ask.
 */
@ManagedBean(name = "directory")
@RequestScoped
public class DirectoryPage {
    private IPrincipalProvider principal;
    private List<?> results;

    /**
     * @return the principal the parameter "principal" names (an alias, URI or ID), or null
     */
    public IPrincipalProvider getPrincipal() throws Exception {
        String name = param("principal", null);
        // The principal is made once per request, but only once the parameter is present. Without
        // it, every call returns null.
        if (principal == null && name != null) {
            principal = PrincipalProviderFactory.getInstance().createPrincipalModel(name);
        }
        return principal;
    }

    /**
     * Runs the search the parameters give: "search" is directory (DirectorySearchProvider) or people
     * (PeopleSearchProvider); "q" the keywords; "type" 0 users, 1 groups, 2 roles; "dir" a directory service's URI
     * (all by default). A people search takes filters too: each "filter" is an attribute's value source (provider
     * URI;attribute name) = the value it must match, and "or" true lets one matching filter do.
     *
     * @return the principals found; none without a search
     */
    public List<?> getResults() {
        // An empty list is kept too, so a request without a search never searches again.
        if (results == null) {
            results = search();
        }
        return results;
    }

    private List<?> search() {
        // An absent "type" means 0, which is users. A value that is empty or not a number throws
        // NumberFormatException.
        Integer type = Integer.valueOf(param("type", "0"));
        if ("directory".equals(param("search", null))) {
            DirectorySearchProvider provider = new DirectorySearchProvider();
            provider.setQueryString(param("q", null));
            provider.setSearchType(type);
            provider.setDirService(param("dir", "*"));
            provider.refresh();
            return provider.getList();
        } else if ("people".equals(param("search", null))) {
            PeopleSearchProvider provider = new PeopleSearchProvider();
            // the query as a search bar hands it on once the user has run it
            BaseSearchQuery query = new BaseSearchQuery();
            query.setKeywordsField(param("q", null));
            query.setInvocationID(1);
            // An absent "or" parses as false, so every filter must match.
            query.setUseOrCondition(Boolean.parseBoolean(param("or", null)));
            provider.setSearchQuery(query);
            provider.setSearchType(type);
            provider.setDirService(param("dir", "*"));
            List<PeopleSearchFilter> filters = new ArrayList<PeopleSearchFilter>();
            // This reads every value of a repeated "filter" parameter, whereas param gives only
            // one.
            String[] given = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterValuesMap()
                    .get("filter");
            for (String filter : (given != null) ? given : new String[0]) {
                PeopleSearchFilter f = new PeopleSearchFilter();
                // Both parts are split at the last '=', so "uri;mail=x=y" gives the source
                // "uri;mail=x" and the value "y". A filter must hold an '='.
                f.setValueSource(new PrincipalAttributeValueSource(filter.substring(0, filter.lastIndexOf('='))));
                f.setValue(filter.substring(filter.lastIndexOf('=') + 1));
                filters.add(f);
            }
            // The list is put even when it is empty, which happens when no "filter" is given.
            provider.getSearchQuery().getRefineFields().put("searchFilters", filters);
            provider.refresh();
            return provider.getList();
        }
        // This runs when "search" is missing or names neither kind of search.
        return Collections.emptyList();
    }

    private static String param(String name, String defaultValue) {
        Map<String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
        // The default applies only to an absent parameter. A parameter present with an empty value
        // is returned as "".
        return params.containsKey(name) ? params.get(name) : defaultValue;
    }
}
