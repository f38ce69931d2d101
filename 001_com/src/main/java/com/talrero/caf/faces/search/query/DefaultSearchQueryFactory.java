package com.talrero.caf.faces.search.query;

/**
 * Makes base search queries, with the defaults of the search bar's page bean when there is one.
 */
public class DefaultSearchQueryFactory implements ISearchQueryFactory {
    private static final long serialVersionUID = 1L;

    protected ISearchBarPageBean fPageBean;

    public DefaultSearchQueryFactory() {
    }

    public DefaultSearchQueryFactory(ISearchBarPageBean pageBean) {
        fPageBean = pageBean;
    }

    public ISearchQuery createSearchQuery() {
        BaseSearchQuery query = new BaseSearchQuery();
        // Without a page bean the query keeps BaseSearchQuery's defaults: 200 results, AND,
        // invocation 0.
        if (fPageBean != null) {
            fPageBean.loadSearchQueryDefaults(query);
        }
        return query;
    }
}
