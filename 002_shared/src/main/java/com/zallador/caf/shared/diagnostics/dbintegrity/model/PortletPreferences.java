package com.zallador.caf.shared.diagnostics.dbintegrity.model;

import java.util.ArrayList;
import java.util.List;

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
 *         &lt;element ref="{}preference" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "preference" })
@XmlRootElement(name = "portlet-preferences")
public class PortletPreferences {

	// Bound straight to the field, so after unmarshalling it stays null when no preference element
	// was present; read it through getPreference() rather than the field.
	@XmlElement(required = true)
	protected List<Preference> preference;

	/**
	 * Gets the value of the preference property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is
	 * why there is not a <CODE>set</CODE> method for the preference property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getPreference().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Preference }
	 *
	 *
	 */
	public List<Preference> getPreference() {
		// Created lazily so the getter never returns null; an empty list marshals to no preference
		// elements.
		if (this.preference == null) {
			this.preference = new ArrayList<>();
		}
		return this.preference;
	}

}
