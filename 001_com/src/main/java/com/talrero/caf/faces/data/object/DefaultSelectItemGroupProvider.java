package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.ISelectItemGroupProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * A group of select items given once; pages read them as <code>#{provider.selectItems}</code>.
 */
public class DefaultSelectItemGroupProvider implements ISelectItemGroupProvider, Serializable {
    private static final long serialVersionUID = 1L;

    private List<SelectItem> selectItems = new ArrayList<SelectItem>();

    public DefaultSelectItemGroupProvider() {
    }

    /**
     * @param items the select items (each a SelectItem; a {@link DefaultSelectItemProvider} is one)
     */
    public void initialize(List<?> items) {
        // Replaces earlier items. A null list throws NullPointerException, and an element that is
        // not a SelectItem throws ClassCastException.
        selectItems = new ArrayList<SelectItem>();
        for (Object item : items) {
            selectItems.add((SelectItem) item);
        }
    }

    public List<SelectItem> getSelectItems() {
        // Returns the live list, so changes made by callers show on the page.
        return selectItems;
    }
}
