package com.zallador.caf.shared.diagnostics.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parsing, look-ups and building in DOM trees shared by the XML reports and diffs.
 */
public final class XmlHelpers {

	private XmlHelpers() {
	}

	/**
	 * @param node a document, or any node of one
	 * @return the root element of the node's document
	 */
	public static Node findDocRoot(Node node) {
		// A document's own owner document is null, so a document node must be taken as it is.
		Document doc = (Node.DOCUMENT_NODE == node.getNodeType()) ? (Document) node : node.getOwnerDocument();
		return doc.getDocumentElement();
	}

	/**
	 * @return the first child element of parent whose attribute attr has the value val, or null
	 */
	public static Node findChildNodeByAttr(String attr, String val, Node parent) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// getAttribute gives "" for an absent attribute, so an empty val also matches elements
			// without the attribute.
			if (Node.ELEMENT_NODE == child.getNodeType() && val.equals(((Element) child).getAttribute(attr))) {
				return child;
			}
		}
		return null;
	}

	/**
	 * @return the first child of parent with the given node name, or null
	 */
	public static Node findChildNodeByName(String name, Node parent) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Any node kind is compared by name; text nodes are named "#text".
			if (name.equals(children.item(i).getNodeName())) {
				return children.item(i);
			}
		}
		return null;
	}

	/**
	 * @return a document builder that does not resolve external entities or DTDs of the documents it parses
	 */
	public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Without these features, parsing could read files or URLs named by entities or a DTD.
		// setFeature throws ParserConfigurationException when the parser does not know a feature.
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Entity references stay as reference nodes instead of being replaced by their text.
		documentBuilderFactory.setExpandEntityReferences(false);
		return documentBuilderFactory.newDocumentBuilder();
	}

	/**
	 * @return the child elements of parent, in document order
	 */
	public static List<Node> childElements(Node parent) {
		List<Node> elements = new ArrayList<Node>();
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (Node.ELEMENT_NODE == children.item(i).getNodeType()) {
				elements.add(children.item(i));
			}
		}
		return elements;
	}

	/**
	 * Appends to parent a new element of the given name holding the text (no text for null).
	 */
	public static void appendTextElement(Element parent, String tagName, String text) {
		// Created by the parent's own document, so it can be appended without importing.
		Element child = parent.getOwnerDocument().createElement(tagName);
		child.setTextContent(text);
		parent.appendChild(child);
	}
}
