package com.talrero.caf.faces.example;

import com.talrero.caf.faces.bean.mws_ui.BaseMaintenancePage;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;

/**
 * The maintenance notice's bean (maintenance reason, logout URL), as a host names it.
 */
@ManagedBean(name = "maintenance")
@RequestScoped
public class MaintenancePage extends BaseMaintenancePage {
    /**
     * Pinned so that serialized instances stay readable when this class changes.
     */
    private static final long serialVersionUID = 1L;
}
