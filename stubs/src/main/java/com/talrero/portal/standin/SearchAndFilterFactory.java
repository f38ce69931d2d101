/*
 * Stand-in for the portal server's (MWS) search mechanics ("searchandfilterfactory"): makes the refined search
 * queries that the directory stand-in (DirectorySystem) answers. The callers give no filters, and none are kept.
 */
package com.talrero.portal.standin;

import com.talrero.common.search.mechanics.ISearchAndFilterFactoryMechanics;
import com.talrero.common.search.query.IQueryFilter;
import com.talrero.common.search.query.IQueryRefine;
import com.talrero.common.search.query.ISearchQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchAndFilterFactory implements ISearchAndFilterFactoryMechanics {
    public IQueryRefine createQueryRefine(String field, String value) {
        return new Refine(field, value);
    }

    public ISearchQuery createSearchQuery(String keywords, IQueryRefine[] refines, IQueryFilter[] filters,
            int maxResults, boolean useOr) {
        return new Query(keywords, refines, maxResults, useOr);
    }

    /** A refinement: the value of the field must match the value (* a wildcard). */
    public static class Refine implements IQueryRefine, Serializable {
        private static final long serialVersionUID = 1L;

        final String field;
        final String value;

        Refine(String field, String value) {
            this.field = field;
            this.value = value;
        }
    }

    /** Keywords that must all match, refinements of which one (useOr) or all must match, and a result limit. */
    public static class Query implements ISearchQuery, Serializable {
        private static final long serialVersionUID = 1L;

        final String keywords;
        final List<Refine> refines = new ArrayList<Refine>();
        final int maxResults;
        final boolean useOr;

        Query(String keywords, IQueryRefine[] refines, int maxResults, boolean useOr) {
            this.keywords = keywords;
            for (IQueryRefine refine : (refines != null) ? refines : new IQueryRefine[0]) {
                this.refines.add((Refine) refine);
            }
            this.maxResults = maxResults;
            this.useOr = useOr;
        }
    }
}
