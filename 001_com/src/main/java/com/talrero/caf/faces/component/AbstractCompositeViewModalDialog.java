package com.talrero.caf.faces.component;

/**
 * A composite view control shown as a modal dialog: its view rendered in a dialog box that the page opens and closes
 * on the client (renderer type {@link #RENDERER_TYPE}, a
 * {@link com.talrero.caf.faces.render.html.panel.ModalDialogRenderer}, unless the dialog sets its own).
 */
public abstract class AbstractCompositeViewModalDialog extends AbstractCompositeViewControl {
    public static final String RENDERER_TYPE = "com.talrero.caf.faces.ModalDialog";

    /**
     * @param viewResourcePath the path of the dialog's view on the class path
     * @param pageBeanName the name the view gives the page bean
     */
    public AbstractCompositeViewModalDialog(String viewResourcePath, String pageBeanName) {
        super(viewResourcePath, pageBeanName);
        // Set in the constructor, so a subclass's own setRendererType after super() replaces it.
        setRendererType(RENDERER_TYPE);
    }
}
