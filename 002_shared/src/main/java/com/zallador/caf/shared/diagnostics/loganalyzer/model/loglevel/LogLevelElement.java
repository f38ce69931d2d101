/*
 * Carries one named log-level summary for JAXB. It holds warning, error and fatal counts, each
 * with a percentage kept as text, plus a totalIssues count and a list of LogLevelInfo children
 * written as nested elements. JAXB binds the fields themselves, and the child list is created on
 * first read.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer.model.loglevel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Only logLevelInfo is an element, so it alone appears in propOrder. The other fields become
 * attributes, which carry no order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "logLevelInfo" })
@XmlRootElement(name = "logLevelElement")
public class LogLevelElement
{
    @XmlElement(required = true)
    protected List<LogLevelInfo> logLevelInfo;
    @XmlAttribute(required = true)
    protected String             name;
    @XmlAttribute(required = true)
    protected int                warnNumber;
    // Percentages are held as strings, so any formatting or rounding is left to the caller.
    // Nothing here checks that they agree with the counts.
    @XmlAttribute(required = true)
    protected String             warnPercentage;
    @XmlAttribute(required = true)
    protected int                errorNumber;
    @XmlAttribute(required = true)
    protected String             errorPercentage;
    @XmlAttribute(required = true)
    protected int                fatalNumber;
    @XmlAttribute(required = true)
    protected String             fatalPercentage;
    // totalIssues is stored on its own and is not computed from the three counts, so it must be
    // set separately.
    @XmlAttribute(required = true)
    protected int                totalIssues;

    public List<LogLevelInfo> getLogLevelInfo()
    {
        // Lazy creation keeps the result non-null. With no setter, children are added to the
        // returned live list.
        if (logLevelInfo == null)
        {
            logLevelInfo = new ArrayList<LogLevelInfo>();
        }
        return logLevelInfo;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        name = value;
    }

    public int getWarnNumber()
    {
        return warnNumber;
    }

    public void setWarnNumber(int value)
    {
        warnNumber = value;
    }

    public String getWarnPercentage()
    {
        return warnPercentage;
    }

    public void setWarnPercentage(String value)
    {
        warnPercentage = value;
    }

    public int getErrorNumber()
    {
        return errorNumber;
    }

    public void setErrorNumber(int value)
    {
        errorNumber = value;
    }

    public String getErrorPercentage()
    {
        return errorPercentage;
    }

    public void setErrorPercentage(String value)
    {
        errorPercentage = value;
    }

    public int getFatalNumber()
    {
        return fatalNumber;
    }

    public void setFatalNumber(int value)
    {
        fatalNumber = value;
    }

    public String getFatalPercentage()
    {
        return fatalPercentage;
    }

    public void setFatalPercentage(String value)
    {
        fatalPercentage = value;
    }

    public int getTotalIssues() {
		return totalIssues;
	}

	public void setTotalIssues(int totalIssues) {
		this.totalIssues = totalIssues;
	}


}
