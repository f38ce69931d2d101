/*
 * Binds the root XML element, declared unqualified in no namespace, which holds a repeated list of
 * log4j Event entries.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "event" })
@XmlRootElement(name = "root", namespace = "")
public class Root {

    @XmlElement(required = true)
    protected List<Event> event;


    public List<Event> getEvent() {
        // Lazily created, so getEvent never returns null and callers add events to the live list.
        if (event == null) {
            event = new ArrayList<>();
        }
        return event;
    }
}
