package com.zallador.caf.shared.diagnostics.loganalyzer.model.productevent;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for anonymous complex type.
 * 
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{}productEventElement" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="logInfo" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="description" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
  { "productEventElement" })
@XmlRootElement(name = "productEventReport")
public class ProductEventReport
{

  // required=true describes the schema only. This list is created lazily by
  // getProductEventElement, so a report that has never been read or filled still has it null.
  @XmlElement(required = true)
  protected List<ProductEventElement> productEventElement;

  // The three String attributes are declared required, but the setters accept null and nothing
  // here checks it before marshalling.
  @XmlAttribute(required = true)
  protected String name;
  @XmlAttribute(required = true)
  protected String logInfo;
  @XmlAttribute(required = true)
  protected String description;

  /**
   * Gets the value of the productEventElement property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the productEventElement property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getProductEventElement().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link ProductEventElement }
   * 
   * 
   */
  public List<ProductEventElement> getProductEventElement()
  {
    // Lazy creation means the getter never returns null. Mutations to the returned list change
    // this report directly, which is why there is no setter.
    if (productEventElement == null)
    {
      productEventElement = new ArrayList<ProductEventElement>();
    }
    return this.productEventElement;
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
   *          allowed object is {@link String }
   * 
   */
  public void setName(String value)
  {
    this.name = value;
  }

  /**
   * Gets the value of the logInfo property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getLogInfo()
  {
    return logInfo;
  }

  /**
   * Sets the value of the logInfo property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setLogInfo(String value)
  {
    this.logInfo = value;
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
   *          allowed object is {@link String }
   * 
   */
  public void setDescription(String value)
  {
    this.description = value;
  }

}
