/*
 * Maps one componentEventElement XML element: name and int value attributes plus a repeated
 * componentEventInfo child list of EventInfo entries, bound through field access.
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
@XmlType(name = "", propOrder = { "componentEventInfo" })
@XmlRootElement(name = "componentEventElement")
public class ComponentEventElement {

    @XmlElement(required = true)
    protected List<EventInfo> componentEventInfo;

    @XmlAttribute(required = true)
    protected String name;

    // A primitive int, so an object whose setValue was never called marshals this attribute as 0.
    @XmlAttribute(required = true)
    protected int value;


    public List<EventInfo> getComponentEventInfo() {
        // Lazy creation keeps the getter from returning null; callers add entries to the returned
        // list, since there is no setter.
        if (componentEventInfo == null) {
            componentEventInfo = new ArrayList<>();
        }
        return componentEventInfo;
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
