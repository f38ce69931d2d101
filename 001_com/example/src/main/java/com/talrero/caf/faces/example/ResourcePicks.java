package com.talrero.caf.faces.example;

import com.talrero.caf.faces.data.portal.PortalItemModel;

import java.io.Serializable;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

/**
 * The portal items a user picked on the example's resource picker page: the target value of its dialog.
 */
@ManagedBean(name = "resourcePicks")
@SessionScoped
public class ResourcePicks implements Serializable {
    /**
     * Pinned because the bean is session scoped and may be serialized with the session.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The list is kept as set, not copied, and it stays null until the first pick.
     */
    private List<PortalItemModel> selected;

    /**
     * @return the items picked, or null
     */
    public List<PortalItemModel> getSelected() {
        return selected;
    }

    public void setSelected(List<PortalItemModel> selected) {
        this.selected = selected;
    }
}
