/*
 * Binds with JAXB to a componentEventReport XML element that holds component entries followed by
 * product entries, plus name, logInfo and description attributes. Field access means JAXB reads
 * and writes the fields directly, and propOrder fixes the order of the child elements when
 * marshalling. The two lists are created lazily by their getters and have no setters, so callers
 * fill them by adding to the returned live list.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer.model.componentevent;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "componentEventElement", "productEventElement" })
@XmlRootElement(name = "componentEventReport")
public class ComponentAndProductEventReport {

    @XmlElement(required = true)
    protected List<ComponentEventElement> componentEventElement;

    @XmlElement(required = true)
    protected List<ProductEventElement> productEventElement;

    @XmlAttribute(required = true)
    protected String name;

    @XmlAttribute(required = true)
    protected String logInfo;

    @XmlAttribute(required = true)
    protected String description;


    public List<ComponentEventElement> getComponentEventElement() {
        // Creating the list on first access means this getter never returns null, even for an
        // unmarshalled document with no component entries.
        if (componentEventElement == null) {
            componentEventElement = new ArrayList<>();
        }
        return componentEventElement;
    }


    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }


    public String getLogInfo() {
        return logInfo;
    }

    public void setLogInfo(String value) {
        logInfo = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }

    public List<ProductEventElement> getProductEventElement() {
        if (productEventElement == null) {
            productEventElement = new ArrayList<>();
        }
        return productEventElement;
    }
}
