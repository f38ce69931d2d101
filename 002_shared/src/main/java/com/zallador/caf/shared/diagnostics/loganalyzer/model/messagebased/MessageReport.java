package com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * messageElement children are written in list order; nothing here sorts the list, so callers that
 * want MessageElement's count order must sort before marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "messageElement" })
@XmlRootElement(name = "messageReport")
public class MessageReport {
	@XmlAttribute(required = true)
	protected String name;
	@XmlAttribute(required = true)
	protected String description;
	@XmlElement(required = true)
	protected List<MessageElement> messageElement;

	/**
	 * Gets the value of the messageElement property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the messageElement property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getMessageElement().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link MessageElement }
	 * 
	 * 
	 */
	public List<MessageElement> getMessageElement() {
		// Lazily creates the list so callers can always add to it; a report whose list was never
		// requested marshals with no messageElement children.
		if (messageElement == null) {
			messageElement = new ArrayList<MessageElement>();
		}
		return this.messageElement;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDescription(String value) {
		this.description = value;
	}

}
