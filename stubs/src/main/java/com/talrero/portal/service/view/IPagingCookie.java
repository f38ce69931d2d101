/*
 * Stand-in for the portal server (MWS) API: the state of a paged query (start, page size, sort, query).
 */
package com.talrero.portal.service.view;

public interface IPagingCookie {
    void setStart(int start);

    void setPageSize(int size);

    void setSort(String sort);

    void setOrder(String order);

    void setQueryString(String query);
}
