/*
 * Registry JAXB uses to build the component and product event report types; each method returns a
 * fresh, empty instance, and the report method is named after its XML element.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer.model.componentevent;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ComponentAndProductEventReport createComponentEventReport() {
        return new ComponentAndProductEventReport();
    }

    public ComponentEventElement createComponentEventElement() {
        return new ComponentEventElement();
    }

    public ProductEventElement createProductEventElement() {
        return new ProductEventElement();
    }

    public EventInfo createComponentEventInfo() {
        return new EventInfo();
    }
}
