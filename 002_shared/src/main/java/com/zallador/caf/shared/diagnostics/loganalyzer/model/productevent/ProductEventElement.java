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
 *         &lt;element ref="{}productEventInfo" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
  { "productEventInfo" })
@XmlRootElement(name = "productEventElement")
public class ProductEventElement
{

  // required only marks the element as mandatory in the schema; the field stays null until
  // getProductEventInfo creates it or JAXB sets it from parsed children.
  @XmlElement(required = true)
  protected List<ProductEventInfo> productEventInfo;

  // Nothing here enforces required, so a name that was never set stays null.
  @XmlAttribute(required = true)
  protected String name;
  // Primitive int, so an element built without a value attribute reads as 0, not as missing.
  @XmlAttribute(required = true)
  protected int value;

  /**
   * Gets the value of the productEventInfo property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the productEventInfo property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getProductEventInfo().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link ProductEventInfo }
   * 
   * 
   */
  public List<ProductEventInfo> getProductEventInfo()
  {
    // Created on first access so callers never see null and can add through the returned live
    // list; an element with no entries yet still marshals without productEventInfo children.
    if (productEventInfo == null)
    {
      productEventInfo = new ArrayList<ProductEventInfo>();
    }
    return this.productEventInfo;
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
   * Gets the value of the value property.
   * 
   */
  public int getValue()
  {
    return value;
  }

  /**
   * Sets the value of the value property.
   * 
   */
  public void setValue(int value)
  {
    this.value = value;
  }

}
