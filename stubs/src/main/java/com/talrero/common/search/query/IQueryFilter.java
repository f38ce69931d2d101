/*
 * Stand-in for the portal server's (MWS) search API: a filter of a search query.
 */
package com.talrero.common.search.query;

public interface IQueryFilter {
}
