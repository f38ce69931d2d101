package com.zallador.caf.shared.diagnostics.dbintegrity.model;

import java.math.BigDecimal;
import java.util.Properties;
import java.util.jar.Attributes;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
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
 *         &lt;element ref="{}wm-portlet"/>
 *       &lt;/sequence>
 *       &lt;attribute name="version" use="required" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "wmPortlet" })
@XmlRootElement(name = "wm-portlet-app")
public class WmPortletApp {

	// A single wm-portlet child; propOrder lists elements only, so the version attribute takes no
	// part in ordering.
	@XmlElement(name = "wm-portlet", required = true)
	protected WmPortlet wmPortlet;
	// xs:decimal maps to BigDecimal, so a version of 1.10 keeps its scale and is not equal to 1.1
	// under equals; compareTo treats them as equal.
	@XmlAttribute(required = true)
	protected BigDecimal version;
	// Excluded from the XML and null until a caller sets it after unmarshalling. Its accessors are
	// named getManifestAttributes and setManifestAttributes, not after the field.
	@XmlTransient
	private Attributes attributes;
	// Also excluded from the XML and null until a caller sets it.
	@XmlTransient
	private Properties updateCnf;

	/**
	 * Gets the value of the wmPortlet property.
	 *
	 * @return possible object is {@link WmPortlet }
	 *
	 */
	public WmPortlet getWmPortlet() {
		return this.wmPortlet;
	}

	/**
	 * Sets the value of the wmPortlet property.
	 *
	 * @param value
	 *            allowed object is {@link WmPortlet }
	 *
	 */
	public void setWmPortlet(final WmPortlet value) {
		this.wmPortlet = value;
	}

	/**
	 * Gets the value of the version property.
	 *
	 * @return possible object is {@link BigDecimal }
	 *
	 */
	public BigDecimal getVersion() {
		return this.version;
	}

	/**
	 * Sets the value of the version property.
	 *
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 *
	 */
	public void setVersion(final BigDecimal value) {
		this.version = value;
	}

	public Attributes getManifestAttributes() {
		return this.attributes;
	}

	public void setManifestAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

	public Properties getUpdateCnf() {
		return this.updateCnf;
	}

	public void setUpdateCnf(Properties updateCnf) {
		this.updateCnf = updateCnf;
	}

}
