/*
 * Stand-in for the portal server's (MWS) search API: a refinement of a search query (a field and the value it must match).
 */
package com.talrero.common.search.query;

public interface IQueryRefine {
}
