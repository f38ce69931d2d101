package com.zallador.caf.controls.mwsx;

import com.talrero.caf.faces.component.DynamicControlHandler;

import java.io.IOException;
import java.util.List;

import javax.el.ELException;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.FaceletContext;

/**
 * Custom tag handler for PeopleSwapBox. Copies the original authored children
 * of the authored component (the contents of the popupPanelBody of the 
 * population table) into the existing popupPanel facet. Any default popupPanelBody
 * content is removed, so that the tag now houses the authored popupPanelBody 
 * content in the popupPanel facet.
 *
 */
public class PeopleSwapBoxHandler
	extends DynamicControlHandler
{

    public PeopleSwapBoxHandler( ComponentConfig config )
    {
        super( config );
    }

    /**
     * Handles the copying of popupPanelBody from the preprocess-created
     * body facets to the popupPanel facet for the PeopleSwapBox
     *
     * @see javax.faces.view.facelets.Handler#applyNextHandler(javax.faces.view.facelets.FaceletContext,
     *      javax.faces.component.UIComponent)
     */
    @Override
    public void applyNextHandler( FaceletContext ctx, UIComponent c )
        throws IOException, FacesException, ELException
    {
        // Capture the original authored popupPanelBody component
        UIComponent popupPanelBody = c.findComponent("htmlForm:availablePrincipalsTable:popupPanelBody");
        // Nothing is moved unless the available table's popupPanelBody exists under this
        // component.
        if( popupPanelBody != null )
        {
            // Capture the root component authored in the source page.
            List<UIComponent> children = popupPanelBody.getChildren();
            if( ! children.isEmpty())
            {
                // Only the first authored child becomes the popupPanel facet. put replaces any
                // facet already stored under that name.
                UIComponent originalFacet = children.get( 0 );
                c.getFacets().put( "popupPanel", originalFacet );
            }
            // Remove the children of popupPanelBody facet from the table on the right
            popupPanelBody = c.findComponent("htmlForm:selectedPrincipalsTable:popupPanelBody");
            // The right table's popupPanelBody is emptied so that the popupPanel facet alone
            // carries the authored content.
            popupPanelBody.getChildren().clear();
        }
        // Child handlers run after the facet has been rearranged.
        super.applyNextHandler( ctx, c );
    }

}
