package com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased;

import com.talrero.rtl.encode.JSEncoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The XML element for the timestamp list is named after the field, timestampndc, not after the
 * accessor, because binding is by field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "timestampndc", "componentInfo", "productInfo" })
@XmlRootElement(name = "messageElement")
public class MessageElement implements Comparable<MessageElement>
{
    @XmlElement(required = true)
    protected List<TimestampNDCInfo> timestampndc;
    @XmlElement(required = true)
    protected List<ComponentInfo> componentInfo;
    @XmlElement(required = true)
    protected List<ProductInfo> productInfo;
    // percentage is an int set by the caller; it is not derived from count and has no range check
    // here.
    @XmlAttribute(required = true)
    protected int                    percentage;
    // firstOccurance and lastOccurance are raw longs; nothing here checks that first is not after
    // last.
    @XmlAttribute(required = true)
    protected long 					 firstOccurance;
    @XmlAttribute(required = true)
    protected long 					 lastOccurance;
    @XmlAttribute(required = true)
    protected String                 name;
    @XmlAttribute(required = true)
    protected String                 message;
    @XmlAttribute(required = true)
    protected int                    count;
    @XmlAttribute(required = true)
    protected String                 type;
    @XmlAttribute(required = true)
    protected String                 stacktrace;
    // Presence flags are set independently; nothing here keeps them in step with whether
    // componentInfo or productInfo has entries.
    @XmlAttribute(required = true)
    protected boolean                componentPresent;
    @XmlAttribute(required = true)
    protected boolean                productPresent;
    
    
    /**
     * Gets the value of the timestampndc property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
     * the returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getTimestampNDC().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link TimestampNDCInfo }
     * 
     * 
     */
    public List<TimestampNDCInfo> getTimestampNDC()
    {
        if (timestampndc == null)
        {
            timestampndc = new ArrayList<TimestampNDCInfo>();
        }
        return timestampndc;
    }
    
    
    /**
     * Gets the value of the componentInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
     * the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for
     * the componentInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getComponentInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link ComponentInfo }
     * 
     * 
     */
    public List<ComponentInfo> getComponentInfo()
    {
        if (componentInfo == null)
        {
            componentInfo = new ArrayList<ComponentInfo>();
        }
        return componentInfo;
    }
    
    /**
     * Gets the value of the productInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
     * the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for
     * the productInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getProductInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link ProductInfo }
     * 
     * 
     */
    public List<ProductInfo> getProductInfo()
    {
        if (productInfo == null)
        {
            productInfo = new ArrayList<ProductInfo>();
        }
        return productInfo;
    }

    // Arrays.asList makes a fixed-size list backed by the array: later add or remove through
    // getTimestampNDC() throws UnsupportedOperationException, and writes to the array show
    // through. A null array throws NullPointerException.
    public void setTimestampNDC(TimestampNDCInfo[] array)
    {
        timestampndc = Arrays.asList(array);
    }

    /**
     * Gets the value of the percentage property.
     * 
     */
    public int getPercentage()
    {
        return percentage;
    }

    /**
     * Sets the value of the percentage property.
     * 
     */
    public void setPercentage(int value)
    {
        this.percentage = value;
    }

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
        this.name = value;
    }

    /**
     * Gets the value of the message property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setMessage(String value)
    {
        this.message = value;
    }

    // Encodes on every call with a new JSEncoder; the message field keeps the value as set, and
    // that value is what gets marshalled.
    public String getEncodedMessage()
    {
        JSEncoder encoder = new JSEncoder();
        return encoder.encode(message);
    }

    /**
     * Gets the value of the count property.
     * 
     */
    public int getCount()
    {
        return count;
    }

    /**
     * Sets the value of the count property.
     * 
     */
    public void setCount(int value)
    {
        this.count = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getType()
    {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setType(String value)
    {
        this.type = value;
    }

    // Orders by count only, ascending, so sorting puts the rarest messages first. Equal counts
    // compare as 0 whatever the message, so a sorted set keeps only one of them. Example: 5 vs 5
    // gives 0, and 3 vs 5 gives -1.
    @Override
    public int compareTo(MessageElement compareObject)
    {
        if (this.getCount() < compareObject.getCount())
        {
            return -1;
        }
        else if (this.getCount() == compareObject.getCount())
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    public String getStacktrace() {
		return stacktrace;
	}

	public void setStacktrace(String stacktrace) {
		this.stacktrace = stacktrace;
	}

	public long getFirstOccurance() {
		return firstOccurance;
	}


	public void setFirstOccurance(long firstOccurance) {
		this.firstOccurance = firstOccurance;
	}


	public long getLastOccurance() {
		return lastOccurance;
	}


	public void setLastOccurance(long lastOccurance) {
		this.lastOccurance = lastOccurance;
	}

	public boolean isComponentPresent() {
		return componentPresent;
	}

	public void setComponentPresent(boolean componentPresent) {
		this.componentPresent = componentPresent;
	}

	public boolean isProductPresent() {
		return productPresent;
	}

	public void setProductPresent(boolean productPresent) {
		this.productPresent = productPresent;
	}

}
