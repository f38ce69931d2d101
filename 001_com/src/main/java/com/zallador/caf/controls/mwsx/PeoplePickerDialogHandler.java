/*
 * Builds the people picker dialog's component tree from its Facelets tag, on top of the search bar
 * tag handler. Before the child tags are applied, it empties the popup panel bodies of the
 * available and selected principal tables inside the swap box. Event processing is switched off
 * during that clearing and restored afterwards. The tag also accepts two method-expression
 * attributes for the apply button action.
 */
package com.zallador.caf.controls.mwsx;

import com.sun.faces.facelets.tag.MethodRule;
import com.talrero.caf.faces.component.search.SearchBarHandler;
import com.talrero.caf.faces.component.util.ComponentUtils;

import java.io.IOException;

import javax.el.ELException;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.FaceletContext;
import javax.faces.view.facelets.MetaRule;
import javax.faces.view.facelets.MetaRuleset;

/**
 * View handler for peopleDialog
 * 
 */
public class PeoplePickerDialogHandler extends SearchBarHandler {

	public PeoplePickerDialogHandler(ComponentConfig config) {
		super(config);
	}

	@Override
	public void applyNextHandler(FaceletContext ctx, UIComponent c)
			throws IOException, FacesException, ELException {
		// The swap box is looked up from the component being built, so on a first build, before
		// any children exist, it is null and nothing is cleared.
		UIComponent peopleSwapBox = ComponentUtils.findComponent(
				ctx.getFacesContext(), c, "peopleSwapBox");
		if (peopleSwapBox != null) {
			UIComponent popupPanelBody = peopleSwapBox
					.findComponent("htmlForm:availablePrincipalsTable:popupPanelBody");
			if (popupPanelBody != null) {

				FacesContext ctxFaces = ctx.getFacesContext();
				// The caller's setting is saved so the finally block can put it back whether or
				// not the clearing throws.
				boolean processingEvents = ctxFaces.isProcessingEvents();
				// With event processing off, removing the old panel children does not publish
				// component removal events while the tree is rebuilt.
				ctxFaces.setProcessingEvents(false);
				try {

					// first clear the popup panel body of the available principals
					popupPanelBody.getChildren().clear();
					// now selected principal
					popupPanelBody = peopleSwapBox
							.findComponent("htmlForm:selectedPrincipalsTable:popupPanelBody");
					popupPanelBody.getChildren().clear();
				} finally {
					ctxFaces.setProcessingEvents(processingEvents);
				}
			}
		}

		// Children are applied only after the clear, so the panel bodies are filled again from the
		// tags rather than added to the old content.
		super.applyNextHandler(ctx, c);
	}

	@Override
	protected MetaRuleset createMetaRuleset(Class type) {
		MetaRuleset metaRuleset = super.createMetaRuleset(type);

		// Each rule binds the named attribute as a method expression that returns a String and
		// takes no parameters; both attribute names are accepted.
		MetaRule metaRule = new MethodRule("applyButtonActionExpression",
				String.class, new Class[] {});
		metaRuleset.addRule(metaRule);

		MetaRule metaRuleOld = new MethodRule("applyButtonAction",
				String.class, new Class[] {});
		metaRuleset.addRule(metaRuleOld);

		return metaRuleset;
	}

}
