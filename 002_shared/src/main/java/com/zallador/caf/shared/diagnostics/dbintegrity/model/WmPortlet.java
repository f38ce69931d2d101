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
 *         &lt;element name="portlet-name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element ref="{}xtype"/>
 *         &lt;element ref="{}portlet-preferences"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "portletName", "xtype", "portletPreferences" })
@XmlRootElement(name = "wm-portlet")
public class WmPortlet {

	// Field access binds this private field like the protected ones below, so its getter and
	// setter play no part in the XML mapping.
	@XmlElement(name = "portlet-name", required = true)
	private String portletName;
	// The element name defaults to the field name, xtype, matching the root name Xtype declares;
	// renaming the field changes the XML name unless a name is given here.
	@XmlElement(required = true)
	protected Xtype xtype;
	// Left null when the element is absent, since required is not enforced on unmarshalling
	// without a schema.
	@XmlElement(name = "portlet-preferences", required = true)
	protected PortletPreferences portletPreferences;

	/**
	 * Gets the value of the xtype property.
	 *
	 * @return possible object is {@link Xtype }
	 *
	 */
	public Xtype getXtype() {
		return this.xtype;
	}

	/**
	 * Sets the value of the xtype property.
	 *
	 * @param value
	 *            allowed object is {@link Xtype }
	 *
	 */
	public void setXtype(final Xtype value) {
		this.xtype = value;
	}

	/**
	 * Gets the value of the portletPreferences property.
	 *
	 * @return possible object is {@link PortletPreferences }
	 *
	 */
	public PortletPreferences getPortletPreferences() {
		return this.portletPreferences;
	}

	/**
	 * Sets the value of the portletPreferences property.
	 *
	 * @param value
	 *            allowed object is {@link PortletPreferences }
	 *
	 */
	public void setPortletPreferences(final PortletPreferences value) {
		this.portletPreferences = value;
	}

	public String getPortletName() {
		return this.portletName;
	}

	public void setPortletName(String portletName) {
		this.portletName = portletName;
	}

}
