/*
 * Binds a single log4j XML event: message, optional NDC and throwable text as child elements in
 * that order, and level, logger, thread and timestamp as required attributes. Field access lets
 * JAXB fill the fields directly, and the setters only assign values. The namespace for these
 * elements comes from the package-level schema annotation.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "message", "ndc", "throwable" })
@XmlRootElement(name = "event")
public class Event {

    @XmlElement(required = true)
    protected String message;

    @XmlElement(name = "NDC")
    protected String ndc;

    protected String throwable;

    // CollapsedStringAdapter trims leading and trailing whitespace and collapses inner runs of
    // whitespace to one space when unmarshalling, so a level of " INFO " is read as "INFO".
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String level;

    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String logger;

    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String thread;

    // Boxed Long, so it is null when the attribute is missing from the input; callers that unbox
    // it must check for null first.
    @XmlAttribute(required = true)
    protected Long timestamp;


    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        message = value;
    }

    public String getNDC() {
        return ndc;
    }

    public void setNDC(String value) {
        ndc = value;
    }

    public String getThrowable() {
        return throwable;
    }

    public void setThrowable(String value) {
        throwable = value;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String value) {
        level = value;
    }

    public String getLogger() {
        return logger;
    }

    public void setLogger(String value) {
        logger = value;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String value) {
        thread = value;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long value) {
        timestamp = value;
    }
}
