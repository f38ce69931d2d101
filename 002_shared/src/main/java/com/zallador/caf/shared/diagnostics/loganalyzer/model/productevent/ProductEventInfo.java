package com.zallador.caf.shared.diagnostics.loganalyzer.model.productevent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for anonymous complex type: the number of events of one severity
 * (<code>name</code>) logged for a product.
 * 
 * <pre>
 * &lt;complexType&gt;
 *   &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *   &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "productEventInfo")
public class ProductEventInfo
{

  /**
   * Under field access, this field's name is the XML attribute name, so renaming it changes the
   * documents that are read and written.
   */
  @XmlAttribute(required = true)
  protected String name;
  /**
   * A primitive int: a missing value attribute reads as 0, never null.
   */
  @XmlAttribute(required = true)
  protected int value;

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
