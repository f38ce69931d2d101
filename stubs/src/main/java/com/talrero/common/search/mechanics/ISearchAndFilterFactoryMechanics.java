/*
 * Stand-in for the portal server's (MWS) search API: the mechanics ("searchandfilterfactory") that makes refined
 * search queries.
 */
package com.talrero.common.search.mechanics;

import com.talrero.common.search.query.IQueryFilter;
import com.talrero.common.search.query.IQueryRefine;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;

public interface ISearchAndFilterFactoryMechanics extends IMechanics {
    /**
     * @return a refinement: the field's value must match the value (* a wildcard)
     */
    IQueryRefine createQueryRefine(String field, String value) throws PortalException;

    /**
     * @param useOr whether one refinement matching is enough (else all must)
     */
    ISearchQuery createSearchQuery(String keywords, IQueryRefine[] refines, IQueryFilter[] filters, int maxResults,
            boolean useOr) throws PortalException;
}
