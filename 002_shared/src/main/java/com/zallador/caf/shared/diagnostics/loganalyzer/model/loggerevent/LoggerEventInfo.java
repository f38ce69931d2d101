/*
 * Maps a loggerEventInfo element's name and int value attributes onto this bean through JAXB.
 * Because of field access, JAXB fills and reads the fields directly.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer.model.loggerevent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "loggerEventInfo")
public class LoggerEventInfo
{
    @XmlAttribute(required = true)
    protected String name;
    /**
     * Holds 0 when the attribute is missing on unmarshalling, since an int cannot be null.
     */
    @XmlAttribute(required = true)
    protected int    value;

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        name = value;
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
