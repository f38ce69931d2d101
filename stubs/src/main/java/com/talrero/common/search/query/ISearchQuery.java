/*
 * Stand-in for the portal server's (MWS) search API: a search query (keywords, refinements, filters).
 */
package com.talrero.common.search.query;

public interface ISearchQuery {
}
