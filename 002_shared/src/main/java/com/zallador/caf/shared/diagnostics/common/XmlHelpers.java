package com.zallador.caf.shared.diagnostics.common;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Look-ups in DOM trees shared by the XML reports and diffs.
 */
public final class XmlHelpers {

	private XmlHelpers() {
	}

	/**
	 * @param node a document, or any node of one
	 * @return the root element of the node's document
	 */
	public static Node findDocRoot(Node node) {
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
			if (name.equals(children.item(i).getNodeName())) {
				return children.item(i);
			}
		}
		return null;
	}
}
