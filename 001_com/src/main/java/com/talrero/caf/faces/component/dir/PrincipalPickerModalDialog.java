/*
 * A modal dialog for the principal picker view. It passes the view resource path and a page name
 * to the composite-view dialog base class, and createPageBean supplies a new
 * PrincipalPickerControlBean as the dialog's page bean.
 */
package com.talrero.caf.faces.component.dir;

import com.talrero.caf.faces.component.AbstractCompositeViewModalDialog;
import com.talrero.caf.faces.component.dir.view.PrincipalPickerControlBean;

import java.io.Serializable;

@SuppressWarnings({"serial"})
public class PrincipalPickerModalDialog
    extends AbstractCompositeViewModalDialog {

    private static final long serialVersionUID = 1L;
    protected static final String DIALOG_VIEW = "com/talrero/caf/faces/component/dir/view/principal_picker_dialog.view";
    
    public PrincipalPickerModalDialog() {
        super(DIALOG_VIEW, "Principal_picker_dialog2Page");
    }


    protected Serializable createPageBean() {
        return new PrincipalPickerControlBean();
    }
   
}
