/*
 * Stand-in for the portal server (MWS): the state of a paged query, read back by the stand-ins that page.
 */
package com.talrero.portal.standin;

import com.talrero.portal.service.view.IPagingCookie;

public class PagingCookie implements IPagingCookie {
    private int start;
    private int pageSize;
    private String sort;
    private String order;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setQueryString(String queryString) {
        // the stand-ins that page are handed the query itself, not through the cookie
    }
}
