package com.talrero.caf.faces.example;

import java.io.Serializable;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

/**
 * The people a user picked on the example's people and principal pages: the target value of their picker dialogs and
 * swap box.
 */
@ManagedBean(name = "peoplePicks")
@SessionScoped
public class PeoplePicks implements Serializable {
    /**
     * Pinned because the bean is session scoped and may be serialized with the session.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The array is kept as set, not copied, and it lasts for the session.
     */
    private String[] selected;

    /**
     * @return the URIs of the principals picked, or null
     */
    public String[] getSelected() {
        return selected;
    }

    public void setSelected(String[] selected) {
        this.selected = selected;
    }
}
