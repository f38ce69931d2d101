/*
 * Holds one named entry with an integer value and a list of LoggerEventInfo children, bound by
 * JAXB to a loggerEventElement element. Field access means JAXB reads and writes the fields
 * directly, so the accessors serve application code.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer.model.loggerevent;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "loggerEventInfo" })
@XmlRootElement(name = "loggerEventElement")
public class LoggerEventElement
{
    @XmlElement(required = true)
    protected List<LoggerEventInfo> loggerEventInfo;
    @XmlAttribute(required = true)
    protected String                name;
    @XmlAttribute(required = true)
    protected int                   value;

    public List<LoggerEventInfo> getLoggerEventInfo()
    {
        // Creating the list here means the getter never returns null. There is no setter, so
        // callers add children to the returned live list.
        if (loggerEventInfo == null)
        {
            loggerEventInfo = new ArrayList<LoggerEventInfo>();
        }
        return loggerEventInfo;
    }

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
