/*
 * Stand-in for the portal server (MWS): a list of views.
 */
package com.talrero.portal.standin;

import com.talrero.portal.service.view.IListView;

import java.util.Iterator;
import java.util.List;

public class ListView<T> implements IListView<T> {
    private final List<T> list;

    public ListView(List<T> list) {
        this.list = list;
    }

    public int size() {
        return list.size();
    }

    public T get(int index) {
        return list.get(index);
    }

    public Iterator<T> iterator() {
        return list.iterator();
    }
}
