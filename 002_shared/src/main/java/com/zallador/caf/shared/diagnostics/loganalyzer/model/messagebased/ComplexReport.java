package com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Groups three sub-reports; propOrder fixes their XML order as message, component, product, and
 * must name each element field exactly as declared.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "messageReport", "componentReport", "productReport" })
@XmlRootElement(name = "complexReport")
public class ComplexReport
{

    @XmlElement(required = true)
    protected MessageReport messageReport;
    @XmlElement(required = true)
    protected ComponentReport componentReport;
    @XmlElement(required = true)
    protected ProductReport productReport;

    // from and to are raw longs with no ordering or unit check; they are written as attributes
    // named from and to.
    @XmlAttribute(required = true)
    protected String         name;
    @XmlAttribute(required = true)
    protected String         fileName;
    @XmlAttribute(required = true)
    protected long           from;
    @XmlAttribute(required = true)
    protected long           to;
    @XmlAttribute(required = true)
    protected String         description;

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setName(String value)
    {
        name = value;
    }

    /**
     * Gets the value of the fileName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Sets the value of the fileName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setFileName(String value)
    {
        fileName = value;
    }

    /**
     * Gets the value of the from property.
     * 
     */
    public long getFrom()
    {
        return from;
    }

    /**
     * Sets the value of the from property.
     * 
     */
    public void setFrom(long value)
    {
        from = value;
    }

    /**
     * Gets the value of the to property.
     * 
     */
    public long getTo()
    {
        return to;
    }

    /**
     * Sets the value of the to property.
     * 
     */
    public void setTo(long value)
    {
        to = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDescription(String value)
    {
        description = value;
    }

	// Getters create an empty sub-report on first access, so callers never see null; because JAXB
	// reads fields directly, a sub-report never fetched or set stays null and is not marshalled.
	public MessageReport getMessageReport() {
		if(messageReport == null) {
			messageReport = new MessageReport();
		}
		return messageReport;
	}

	// Null is accepted here; the next getter call then replaces it with a new empty report.
	public void setMessageReport(MessageReport messageReport) {
		this.messageReport = messageReport;
	}

	public ComponentReport getComponentReport() {
		if(componentReport == null) {
			componentReport = new ComponentReport();
		}
		return componentReport;
	}

	public void setComponentReport(ComponentReport componentReport) {
		this.componentReport = componentReport;
	}

	public ProductReport getProductReport() {
		if(productReport == null) {
			productReport = new ProductReport();
		}
		return productReport;
	}

	public void setProductReport(ProductReport productReport) {
		this.productReport = productReport;
	}
	
}
