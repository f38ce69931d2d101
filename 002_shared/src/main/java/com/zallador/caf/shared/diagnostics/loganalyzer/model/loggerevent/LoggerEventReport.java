/*
 * Binds the loggerEventReport root element through JAXB. Five attributes describe the report
 * (name, file name, description and the from and to longs), and the child loggerEventElement
 * entries follow in the order that propOrder fixes. Field access means JAXB fills the fields
 * itself, so the list is set during unmarshalling while callers build it through the getter.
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
@XmlType(name = "", propOrder = { "loggerEventElement" })
@XmlRootElement(name = "loggerEventReport")
public class LoggerEventReport
{
    // Has no setter: callers add elements to the live list the getter returns, and JAXB also fills
    // this list when reading.
    @XmlElement(required = true)
    protected List<LoggerEventElement> loggerEventElement;
    @XmlAttribute(required = true)
    protected String                   name;
    @XmlAttribute(required = true)
    protected String                   fileName;
    @XmlAttribute(required = true)
    protected String                   description;
    // from and to stay 0 when their attributes are absent, since they are primitive longs.
    @XmlAttribute(required = true)
    protected long                     from;
    @XmlAttribute(required = true)
    protected long                     to;

    public List<LoggerEventElement> getLoggerEventElement()
    {
        // Created lazily so the getter never returns null, even for a report with no elements or
        // one built by hand.
        if (loggerEventElement == null)
        {
            loggerEventElement = new ArrayList<LoggerEventElement>();
        }
        return loggerEventElement;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        name = value;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String value)
    {
        fileName = value;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String value)
    {
        description = value;
    }

    public long getFrom()
    {
        return from;
    }

    public void setFrom(long value)
    {
        from = value;
    }

    public long getTo()
    {
        return to;
    }

    public void setTo(long value)
    {
        to = value;
    }

}
