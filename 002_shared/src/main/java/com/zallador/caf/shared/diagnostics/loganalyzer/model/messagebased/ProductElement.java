/*
 * Pairs a name and an integer value with a list of EventInfo entries, bound by JAXB to a
 * productElement element. The list is written as repeated child elements named productInfo.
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
@XmlType(name = "", propOrder = { "productInfo" })
@XmlRootElement(name = "productElement")
public class ProductElement
{
    @XmlElement(required = true)
    protected List<EventInfo> productInfo;
    @XmlAttribute(required = true)
    protected String                 name;
    @XmlAttribute(required = true)
    protected int                    value;
    
    public List<EventInfo> getProductInfo()
    {
        // The list is built on first access so the getter never returns null. With no setter,
        // entries are added to the returned live list.
        if (productInfo == null)
        {
            productInfo = new ArrayList<EventInfo>();
        }
        return this.productInfo;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        this.name = value;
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
