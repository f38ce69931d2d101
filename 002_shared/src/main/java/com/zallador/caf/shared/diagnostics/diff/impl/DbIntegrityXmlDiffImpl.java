/*
 * Compares two database-integrity XML inputs and builds a third DOM document that merges them
 * level by level: root, tables, columns, then each column's type element. load parses both inputs
 * and creates the empty result, so it must run before diff. At every level genericCompare pairs
 * element children by their name attribute and passes each pair to a level comparator, which
 * writes a merged element and goes one level deeper; children present on one side only are copied
 * whole and tagged leftOnly or rightOnly. Differing merged attributes hold both values joined by |
 * and are listed in the diff attribute.
 */
package com.zallador.caf.shared.diagnostics.diff.impl;

import com.zallador.caf.shared.diagnostics.common.XmlHelpers;
import com.zallador.caf.shared.diagnostics.diff.api.XmlDiff;

import java.io.InputStream;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DbIntegrityXmlDiffImpl implements XmlDiff {

	/**
	 * Owns every node written to the result; created in load and filled in diff.
	 */
	private Document dom = null;
	private Node leftRoot = null;
	private Node rightRoot = null;

	public DbIntegrityXmlDiffImpl() {
	}

	/**
	 * If the right stream fails to parse, leftRoot already holds the new input while rightRoot and
	 * dom keep their earlier values.
	 */
	@Override
	public void load(InputStream left, InputStream right) throws Exception {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs of the input documents
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		documentBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		leftRoot = documentBuilder.parse(left);
		rightRoot = documentBuilder.parse(right);
		dom = documentBuilder.newDocument();
	}

	@Override
	public void ignoreAttributes(Collection<String> attributes) {
		// not supported in DB-integrity XML format
	}

	@Override
	public void ignoreSubtrees(Collection<String> subtreeRootNodes) {
		// not supported in DB-integrity XML format
	}

	@Override
	public void ignoreEndNodes(Collection<String> nodes) {
		// not supported in DB-integrity XML format
	}

	/**
	 * The result root takes the tag name of the node findDocRoot returns for the left input;
	 * TableComparator then goes down to columns and ColumnComparator to types.
	 */
	@Override
	public Document diff() throws Exception {
		Node leftDatabase = XmlHelpers.findDocRoot(leftRoot);
		Node rightDatabase = XmlHelpers.findDocRoot(rightRoot);
		Element diffRoot = dom.createElement(leftDatabase.getNodeName());
		dom.appendChild(diffRoot);
		// first compare based on tables
		genericCompare(diffRoot, leftDatabase, rightDatabase, new TableComparator());
		return dom;
	}

	/**
	 * Every left element is tried against every right element with no break, so a name occurring
	 * twice on the right yields two merged entries. The flag arrays follow NodeList positions,
	 * text nodes included, which is why addUnmatched checks the node type again. Example: left
	 * tables A,B and right B,C append B merged, then A leftOnly, then C rightOnly.
	 */
	private void genericCompare(Node parent, Node leftNodes, Node rightNodes, XmlComparator comparator) {

		NodeList leftChildNodes = leftNodes.getChildNodes();
		NodeList rightChildNodes = rightNodes.getChildNodes();

		// flags for child nodes that found a match (1) on the other side
		byte[] unmatchedLeft = new byte[leftChildNodes.getLength()];
		byte[] unmatchedRight = new byte[rightChildNodes.getLength()];

		for (int i = 0; i < leftChildNodes.getLength(); i++) {
			Node left = leftChildNodes.item(i);
			if (Node.ELEMENT_NODE == left.getNodeType()) {
				for (int j = 0; j < rightChildNodes.getLength(); j++) {
					Node right = rightChildNodes.item(j);
					if (Node.ELEMENT_NODE == right.getNodeType()) {
						if (equal(left, right)) {
							unmatchedLeft[i] = 1;
							unmatchedRight[j] = 1;
							comparator.compare(parent, left, right);
						}
					}
				}
			}
		}
		// all non-matched elements in the left node collection are considered leftOnly
		addUnmatched(parent, unmatchedLeft, leftChildNodes, XmlDiff.DIFF_ATTR_VALUE_LEFT_ONLY);
		addUnmatched(parent, unmatchedRight, rightChildNodes, XmlDiff.DIFF_ATTR_VALUE_RIGHT_ONLY);
	}

	/**
	 * Both elements need a name attribute, or getNamedItem returns null and this call fails; the
	 * values must match exactly.
	 */
	private boolean equal(Node left, Node right) {
		Node leftNameAttr = left.getAttributes().getNamedItem(NAME_ATTR_NAME);
		Node rightNameAttr = right.getAttributes().getNamedItem(NAME_ATTR_NAME);
		return leftNameAttr.getNodeValue().equals(rightNameAttr.getNodeValue());
	}

	private void addUnmatched(Node parent, byte[] unmatched, NodeList unmatchedNodes, String diff) {
		for (int i = 0; i < unmatched.length; i++) {
			if (0 == unmatched[i]) {
				Node unmatchedTable = unmatchedNodes.item(i);
				if (Node.ELEMENT_NODE == unmatchedTable.getNodeType()) {
					importUnmatchedNode(parent, unmatchedTable, diff);
				}
			}
		}
	}

	/**
	 * The deep import is required because nodes of the parsed inputs cannot be appended to dom;
	 * tagging the copy leaves the inputs unchanged. The tag is the bare leftOnly or rightOnly
	 * value, without brackets.
	 */
	private void importUnmatchedNode(Node parent, Node unmatchedNode, String diff) {
		unmatchedNode = dom.importNode(unmatchedNode, true);
		((Element)unmatchedNode).setAttribute(DIFF_ATTR_NAME, diff);
		parent.appendChild(unmatchedNode);
	}

	/**
	 * Only name, found and rowCount are kept here; the columns are added by the genericCompare
	 * call that follows.
	 */
	private Node mergeTables(Node leftTable, Node rightTable) {
		Element mergedTable = createNode(leftTable);
		mergeAttributes(mergedTable, leftTable, rightTable, "found");
		mergeAttributes(mergedTable, leftTable, rightTable, "rowCount");
		return mergedTable;
	}

	/**
	 * A type present on one side only is copied whole; present on both, its three attributes are
	 * merged into a new element in the order below, which is also their order in the diff
	 * attribute.
	 */
	private void compareTypes(Node parent, Node leftColumn, Node rightColumn) {
		Node leftType = XmlHelpers.findChildNodeByName("type", leftColumn);
		Node rightType = XmlHelpers.findChildNodeByName("type", rightColumn);

		if ((null == leftType) && (null == rightType)) {
			return;
		} else if (null == leftType) {
			importUnmatchedNode(parent, rightType, XmlDiff.DIFF_ATTR_VALUE_RIGHT_ONLY);
			return;
		} else if (null == rightType) {
			importUnmatchedNode(parent, leftType, XmlDiff.DIFF_ATTR_VALUE_LEFT_ONLY);
			return;
		}
		
		// no empty type at this point
		Element mergedType = dom.createElement(leftType.getNodeName());
		mergeAttributes(mergedType, leftType, rightType, "expectedType");
		mergeAttributes(mergedType, leftType, rightType, "actualType");
		mergeAttributes(mergedType, leftType, rightType, "typeMatched");
		parent.appendChild(mergedType);
	}

	private Node mergeColumns(Node leftColumn, Node rightColumn) {
		Element mergedColumn = createNode(leftColumn);
		mergeAttributes(mergedColumn, leftColumn, rightColumn, "found");
		return mergedColumn;
	}
	
	/**
	 * The source must have a name attribute; copying the left one suffices because equal() already
	 * matched both names.
	 */
	private Element createNode(Node node) {
		Element newNode = dom.createElement(node.getNodeName());
		String name = node.getAttributes().getNamedItem(NAME_ATTR_NAME).getNodeValue();
		newNode.setAttribute(NAME_ATTR_NAME, name);
		return newNode;
	}

	/**
	 * Equal values are copied once; different ones become left|right with a diff entry, e.g.
	 * rowCount 10 and 12 give rowCount="10|12" and a:rowCount; a one-sided value is copied with
	 * its side in brackets, e.g. a:found[leftOnly].
	 */
	private void mergeAttributes(Element mergedNode, Node left, Node right, String attrName) {
		Node leftAttr = left.getAttributes().getNamedItem(attrName);
		Node rightAttr = right.getAttributes().getNamedItem(attrName);

		if ((null == leftAttr) && (null == rightAttr)) {
			return;
		} else if (null == leftAttr) {
			mergedNode.setAttributeNode((Attr)dom.importNode(rightAttr, false));
			appendToDiffAttr(mergedNode, rightAttr.getNodeName() + LEFT_WRAPPER_CHAR + DIFF_ATTR_VALUE_RIGHT_ONLY
					+ RIGHT_WRAPPER_CHAR);
			return;
		} else if (null == rightAttr) {
			mergedNode.setAttributeNode((Attr)dom.importNode(leftAttr, false));
			appendToDiffAttr(mergedNode, leftAttr.getNodeName() + LEFT_WRAPPER_CHAR + DIFF_ATTR_VALUE_LEFT_ONLY
					+ RIGHT_WRAPPER_CHAR);
			return;
		}
		if (leftAttr.getNodeValue().equals(rightAttr.getNodeValue())) {
			mergedNode.setAttributeNode((Attr)dom.importNode(leftAttr, false));
		} else {
			appendToDiffAttr(mergedNode, leftAttr.getNodeName());
			mergedNode.setAttribute(leftAttr.getNodeName(), leftAttr.getNodeValue() + DIFF_ATTR_VALUE_SEPARATOR + rightAttr.getNodeValue());
		}
	}

	/**
	 * Entries join with commas in call order, e.g. found and then rowCount differing give
	 * a:found,a:rowCount.
	 */
	private void appendToDiffAttr(Element mergedNode, String attrName) {
		String diff = DIFF_ATTR_FLAG + DIFF_ATTR_FLAG_SEPARATOR + attrName;
		String currentDiff = mergedNode.getAttribute(DIFF_ATTR_NAME);
		if ((null != currentDiff) && (!currentDiff.isEmpty())) {
			diff = currentDiff + DIFF_ATTR_NAME_SEPARATOR + diff;
		}
		mergedNode.setAttribute(DIFF_ATTR_NAME, diff);
	}


	/**
	 * The merged table is appended before its columns are compared, so the column results land
	 * inside it.
	 */
	private class TableComparator implements XmlComparator {

		@Override
		public void compare(Node parent, Node left, Node right) {
			// second compare based on columns
			Node mergedTable = mergeTables(left, right);
			parent.appendChild(mergedTable);
			genericCompare(mergedTable, left, right, new ColumnComparator());
		}

	}

	private class ColumnComparator implements XmlComparator {

		@Override
		public void compare(Node parent, Node left, Node right) {
			// finally compare type
			Node mergedColumn = mergeColumns(left, right);
			parent.appendChild(mergedColumn);
			compareTypes(mergedColumn, left, right);
		}
	}
	
	/**
	 * One comparison level: writes the merged result of one matched pair under parent.
	 */
	private interface XmlComparator {
		
		void compare(Node parent, Node left, Node right);
		
	}

}
