package com.zallador.caf.shared.diagnostics.dbintegrity.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for anonymous complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="factory-class" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="base-type" type="{http://www.w3.org/2001/XMLSchema}NCName"/>
 *         &lt;element name="table-name" type="{http://www.w3.org/2001/XMLSchema}NCName"/>
 *       &lt;/sequence>
 *       &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "factoryClass", "baseType", "tableName" })
@XmlRootElement(name = "xtype")
public class Xtype {

	// No adapter here, so whitespace around the factory class name is kept as-is, unlike the three
	// NCName values below.
	@XmlElement(name = "factory-class", required = true)
	protected String factoryClass;
	// CollapsedStringAdapter trims leading and trailing whitespace and turns each inner run of
	// whitespace into one space on unmarshalling, so "  a   b " becomes "a b". A valid NCName
	// holds no spaces, so in practice only the trimming applies.
	@XmlElement(name = "base-type", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NCName")
	protected String baseType;
	// Collapsed like baseType, so a table name with line breaks or indentation around it reads
	// back as the bare name.
	@XmlElement(name = "table-name", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NCName")
	protected String tableName;
	// An attribute, not an element, so it is absent from propOrder; it gets the same collapsing as
	// the NCName elements.
	@XmlAttribute(required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NCName")
	protected String type;

	/**
	 * Gets the value of the factoryClass property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getFactoryClass() {
		return this.factoryClass;
	}

	/**
	 * Sets the value of the factoryClass property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setFactoryClass(final String value) {
		this.factoryClass = value;
	}

	/**
	 * Gets the value of the baseType property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getBaseType() {
		return this.baseType;
	}

	/**
	 * Sets the value of the baseType property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setBaseType(final String value) {
		this.baseType = value;
	}

	/**
	 * Gets the value of the tableName property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getTableName() {
		return this.tableName;
	}

	/**
	 * Sets the value of the tableName property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setTableName(final String value) {
		this.tableName = value;
	}

	/**
	 * Gets the value of the type property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Sets the value of the type property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setType(final String value) {
		this.type = value;
	}

}
