package com.zallador.caf.shared.diagnostics.dbintegrity.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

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
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="dbo-type" type="{}dbo-type"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name", "dboType" })
@XmlRootElement(name = "preference")
public class Preference {

	// A plain string with no whitespace adapter, so spaces around the name in the XML are kept in
	// the value.
	@XmlElement(required = true)
	protected String name;
	// Written after name because of propOrder, under the local name dbo-type, the same name
	// DboType declares as its root. Without schema validation an absent element leaves this null.
	@XmlElement(name = "dbo-type", required = true)
	protected DboType dboType;

	/**
	 * Gets the value of the name property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setName(final String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the dboType property.
	 *
	 * @return possible object is {@link DboType }
	 *
	 */
	public DboType getDboType() {
		return this.dboType;
	}

	/**
	 * Sets the value of the dboType property.
	 *
	 * @param value
	 *            allowed object is {@link DboType }
	 *
	 */
	public void setDboType(final DboType value) {
		this.dboType = value;
	}

}
