package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.ISelectItemProvider;

import javax.faces.model.SelectItem;

/**
 * A select item with the CSS style it is shown in.
 */
public class DefaultSelectItemProvider extends SelectItem implements ISelectItemProvider {
    private static final long serialVersionUID = 1L;

    private String style;

    /**
     * @param item the item whose value, label, description and flags this one takes
     */
    public DefaultSelectItemProvider(SelectItem item) {
        // Copies the item's value, label, description and flags. The style starts null, and the
        // item itself is not kept.
        super(item.getValue(), item.getLabel(), item.getDescription(), item.isDisabled(), item.isEscape(),
                item.isNoSelectionOption());
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
