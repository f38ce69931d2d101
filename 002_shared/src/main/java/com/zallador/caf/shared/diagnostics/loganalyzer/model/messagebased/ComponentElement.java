/*
 * Binds a componentElement XML element through JAXB: the name, relativePath and int value
 * attributes of one component plus a list of child componentInfo elements. Each child is read into
 * an EventInfo of this package with its own name and value. Fields are bound directly, and the
 * list is reached only through its getter.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "componentInfo" })
@XmlRootElement(name = "componentElement")
public class ComponentElement
{
    // Each entry is written as a componentInfo element carrying EventInfo's name and value
    // attributes. There is no setter, so additions go through the returned list.
    @XmlElement(required = true)
    protected List<EventInfo> componentInfo;
    @XmlAttribute(required = true)
    protected String                 name;
    @XmlAttribute(required = true)
    protected String                 relativePath;
    @XmlAttribute(required = true)
    protected int                    value;

    public List<EventInfo> getComponentInfo()
    {
        // Lazy creation keeps the result non-null for callers that add entries before any
        // unmarshalling.
        if (componentInfo == null)
        {
            componentInfo = new ArrayList<EventInfo>();
        }
        return this.componentInfo;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        this.name = value;
    }

    public String getRelativePath()
    {
        return relativePath;
    }

    public void setRelativePath(String value)
    {
        this.relativePath = value;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }
}
