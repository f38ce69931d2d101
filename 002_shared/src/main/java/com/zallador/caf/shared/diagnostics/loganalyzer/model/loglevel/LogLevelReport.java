/*
 * Wraps one LogLevelElement as the single nested element of a logLevelReport. It adds a name, a
 * file name, a description and a pair of long from/to values as attributes. JAXB reads and writes
 * the fields directly. Unlike the list-holding classes, the element here is a plain reference with
 * a setter.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer.model.loglevel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "logLevelElement" })
@XmlRootElement(name = "logLevelReport")
public class LogLevelReport
{

    @XmlElement(required = true)
    protected LogLevelElement logLevelElement;
    @XmlAttribute(required = true)
    protected String          name;
    @XmlAttribute(required = true)
    protected String          fileName;
    @XmlAttribute(required = true)
    protected String          description;
    // fromDate and toDate are primitives, so an unset value reads as 0. Nothing here checks that
    // fromDate is not after toDate.
    @XmlAttribute(required = true)
    protected long            fromDate;
    @XmlAttribute(required = true)
    protected long            toDate;

    // There is no lazy creation here, so this returns null until setLogLevelElement is called or
    // the report is unmarshalled with the element present.
    public LogLevelElement getLogLevelElement()
    {
        return logLevelElement;
    }

    public void setLogLevelElement(LogLevelElement value)
    {
        logLevelElement = value;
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

    public long getFromDate()
    {
        return fromDate;
    }

    public void setFromDate(long value)
    {
        fromDate = value;
    }

    public long getToDate()
    {
        return toDate;
    }

    public void setToDate(long value)
    {
        toDate = value;
    }

}
