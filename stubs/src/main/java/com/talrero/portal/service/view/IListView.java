/*
 * Stand-in for the portal server (MWS) API: a list of views.
 */
package com.talrero.portal.service.view;

public interface IListView<T> extends Iterable<T> {
    int size();

    T get(int index);
}
