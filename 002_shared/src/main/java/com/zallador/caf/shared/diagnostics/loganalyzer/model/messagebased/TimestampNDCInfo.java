/*
 * Binds a timestampndc element through JAXB, pairing a required timestamp string with an optional
 * ndc string. Both are kept as raw text, with no parsing in this class.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "timestampndc")
public class TimestampNDCInfo
{
    @XmlAttribute(required = true)
    protected String timestamp;
    /**
     * May be null, as the attribute is optional; a null value is then omitted on marshalling.
     */
    @XmlAttribute
    protected String ndc;

    public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String value)
    {
        this.timestamp = value;
    }

    public String getNdc()
    {
        return ndc;
    }

    public void setNdc(String value)
    {
        this.ndc = value;
    }
}
