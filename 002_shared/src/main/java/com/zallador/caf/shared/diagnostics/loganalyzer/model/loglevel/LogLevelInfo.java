/*
 * Holds a single name paired with a long time value, bound by JAXB as the two attributes of a
 * logLevelInfo element. LogLevelElement lists these as its child entries.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer.model.loglevel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "logLevelInfo")
public class LogLevelInfo
{

    @XmlAttribute(required = true)
    protected String name;
    /**
     * As a primitive long, time reads as 0 when it has never been set.
     */
    @XmlAttribute(required = true)
    protected long   time;

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        name = value;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long value)
    {
        time = value;
    }

}
