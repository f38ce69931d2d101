package com.talrero.caf.faces.component;

import javax.faces.component.UIComponent;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.ComponentHandler;
import javax.faces.view.facelets.FaceletContext;

/**
 * The tag handler of a composite view control: loads the control's view as soon as the tag has made the control,
 * before the tag's own children are built, and lets the control set up its components once they are.
 */
public class DynamicControlHandler extends ComponentHandler {
    public DynamicControlHandler(ComponentConfig config) {
        super(config);
    }

    @Override
    public void onComponentCreated(FaceletContext ctx, UIComponent c, UIComponent parent) {
        super.onComponentCreated(ctx, c, parent);
        // Loaded here, so the view's components come first among the children, before the tag's
        // own children are added.
        if (c instanceof AbstractCompositeViewControl) {
            ((AbstractCompositeViewControl) c).ensureViewLoaded();
        }
    }

    @Override
    public void onComponentPopulated(FaceletContext ctx, UIComponent c, UIComponent parent) {
        super.onComponentPopulated(ctx, c, parent);
        // Runs after the tag's children are built, in each build of the page.
        if (c instanceof AbstractCompositeViewControl) {
            ((AbstractCompositeViewControl) c).populateInitialComponents();
        }
    }
}
