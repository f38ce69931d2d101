/*
 * A JSF output component, registered under its own component type, that keeps two string
 * properties, uri and renderer, in its state helper so they are saved and restored with the view
 * state.
 */
package com.talrero.caf.faces.component.mws_ui;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIOutput;

@FacesComponent(value="com.talrero.mws.resource")
public class MwsResourceInclude extends UIOutput {
    static enum PropertyKeys {
        uri, 
        renderer
    }
    /**
     * Returns null when the property was never set or bound.
     */
    public String getUri() {
        return (String)getStateHelper().eval(PropertyKeys.uri, null);
    }
    
    public void setUri(String uri) {
        getStateHelper().put(PropertyKeys.uri, uri);
    }
    
    public String getRenderer() {
        return (String)getStateHelper().eval(PropertyKeys.renderer, null);
    }
    
    public void setRenderer(String renderer) {
        getStateHelper().put(PropertyKeys.renderer, renderer);
    }
}
