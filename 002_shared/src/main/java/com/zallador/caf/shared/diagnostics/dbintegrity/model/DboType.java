package com.zallador.caf.shared.diagnostics.dbintegrity.model;

import java.math.BigInteger;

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
 *         &lt;element name="data-type" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="data-length" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "dataType", "dataLength" })
@XmlRootElement(name = "dbo-type")
public class DboType {

	// Both elements map xs:integer, which has no fixed range, hence BigInteger. With field access
	// JAXB binds the fields directly, and propOrder lists their Java names, so renaming a field
	// means changing propOrder too.
	@XmlElement(name = "data-type", required = true)
	protected BigInteger dataType;
	// required=true shapes a generated schema only; without schema validation a missing element
	// leaves this field null.
	@XmlElement(name = "data-length", required = true)
	protected BigInteger dataLength;

	/**
	 * Gets the value of the dataType property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getDataType() {
		return this.dataType;
	}

	/**
	 * Sets the value of the dataType property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setDataType(final BigInteger value) {
		this.dataType = value;
	}

	/**
	 * Gets the value of the dataLength property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getDataLength() {
		return this.dataLength;
	}

	/**
	 * Sets the value of the dataLength property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setDataLength(final BigInteger value) {
		this.dataLength = value;
	}

}
