/*
 * Binds a componentInfo element through JAXB: a component's name and relativePath, both marked
 * required, and an optional buildNumber. All three are held in fields that JAXB reads and writes
 * directly.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "componentInfo")
public class ComponentInfo
{
    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute(required = true)
    protected String relativePath;
    /**
     * Not required, so it may be null after reading an element without a buildNumber attribute,
     * and a null value is left out when writing.
     */
    @XmlAttribute
    protected String buildNumber;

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

    public String getBuildNumber()
    {
        return buildNumber;
    }

    public void setBuildNumber(String value)
    {
        this.buildNumber = value;
    }
}
