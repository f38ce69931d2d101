/*
 * Maps one productEventElement XML element with the same shape as the component element: name and
 * int value attributes and a productEventInfo list of EventInfo children.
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
@XmlType(name = "", propOrder = { "productEventInfo" })
@XmlRootElement(name = "productEventElement")
public class ProductEventElement {

    @XmlElement(required = true)
    protected List<EventInfo> productEventInfo;

    @XmlAttribute(required = true)
    protected String name;

    // Defaults to 0 when never set, and that 0 is written out just like a value that was set.
    @XmlAttribute(required = true)
    protected int value;


    public List<EventInfo> getProductEventInfo() {
        // Created on first access so callers always get a list to add to; there is no setter.
        if (productEventInfo == null) {
            productEventInfo = new ArrayList<>();
        }
        return productEventInfo;
    }


    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
