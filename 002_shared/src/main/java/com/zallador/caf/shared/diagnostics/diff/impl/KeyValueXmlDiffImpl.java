/*
 * Diffs two key/value snapshots: load parses both streams and creates the empty result document,
 * the ignore methods collect keys to drop, and diff fills the result. Call load and the ignore
 * methods before diff, since keys are filtered while the entries are read. Both sides become
 * sorted maps; walking the left map and removing each match from the right one leaves only
 * right-only keys for the final loop.
 */
package com.zallador.caf.shared.diagnostics.diff.impl;

import com.zallador.caf.shared.diagnostics.common.XmlHelpers;
import com.zallador.caf.shared.diagnostics.diff.api.XmlDiff;
import com.zallador.caf.shared.diagnostics.diff.api.XmlSharedElements;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Compares two key/value snapshots (environment variables or Java system properties: &lt;entry&gt; elements holding a
 * &lt;key&gt; and a &lt;value&gt;). The result holds the entries found on one side only, marked leftOnly or rightOnly,
 * and those whose value changed, with the value marked "t" and holding both sides.
 */
public class KeyValueXmlDiffImpl implements XmlDiff {

	/**
	 * Result document; load creates it empty and diff fills it.
	 */
	private Document dom = null;
	private Document leftDoc = null;
	private Document rightDoc = null;
	/**
	 * Keys are compared by exact text; the list grows with each ignore call and is never cleared.
	 */
	private Collection<String> ignoredKeys = new ArrayList<String>();

	@Override
	public void load(InputStream left, InputStream right) throws Exception {
		DocumentBuilder documentBuilder = XmlHelpers.newDocumentBuilder();
		leftDoc = documentBuilder.parse(left);
		rightDoc = documentBuilder.parse(right);
		dom = documentBuilder.newDocument();
	}

	@Override
	public void ignoreAttributes(Collection<String> attributes) {
		// entries have no attributes
	}

	/**
	 * @param subtreeRootNodes keys of the entries to leave out
	 */
	@Override
	public void ignoreSubtrees(Collection<String> subtreeRootNodes) {
		if (null != subtreeRootNodes) {
			ignoredKeys.addAll(subtreeRootNodes);
		}
	}

	/**
	 * @param nodes keys of the entries to leave out
	 */
	@Override
	public void ignoreEndNodes(Collection<String> nodes) {
		// End nodes mean keys here too, so both ignore methods feed the same list.
		ignoreSubtrees(nodes);
	}

	@Override
	public Document diff() throws Exception {
		Node leftRoot = XmlHelpers.findDocRoot(leftDoc);
		Element diffRoot = dom.createElement(leftRoot.getNodeName());
		dom.appendChild(diffRoot);
		Map<String, String> leftEntries = readEntries(leftRoot);
		Map<String, String> rightEntries = readEntries(XmlHelpers.findDocRoot(rightDoc));
		for (Map.Entry<String, String> left : leftEntries.entrySet()) {
			// The text content of an element is never null, so null here means the key is missing
			// on the right. Example: left {A=1, B=2} and right {B=3, C=4} give A leftOnly, B
			// changed from 2 to 3, and leave C for the right-only loop; equal values add nothing.
			String rightValue = rightEntries.remove(left.getKey());
			if (null == rightValue) {
				diffRoot.appendChild(createEntry(left.getKey(), left.getValue(), DIFF_ATTR_VALUE_LEFT_ONLY));
			} else if (!rightValue.equals(left.getValue())) {
				// Creates an entry with no diff marker and an empty value element, which then
				// receives the left and right children.
				Element entry = createEntry(left.getKey(), null, null);
				Element value = (Element) XmlHelpers.findChildNodeByName(XmlSharedElements.TAG_NAME_VALUE, entry);
				value.setAttribute(DIFF_ATTR_NAME, DIFF_TEXT_FLAG);
				XmlHelpers.appendTextElement(value, DIFF_TAG_NAME_LEFT, left.getValue());
				XmlHelpers.appendTextElement(value, DIFF_TAG_NAME_RIGHT, rightValue);
				diffRoot.appendChild(entry);
			}
		}
		for (Map.Entry<String, String> right : rightEntries.entrySet()) {
			diffRoot.appendChild(createEntry(right.getKey(), right.getValue(), DIFF_ATTR_VALUE_RIGHT_ONLY));
		}
		return dom;
	}

	private Map<String, String> readEntries(Node root) {
		// TreeMap sorts the output by key whatever the document order; a repeated key keeps its
		// last value.
		Map<String, String> entries = new TreeMap<String, String>();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node entry = children.item(i);
			if (XmlSharedElements.TAG_NAME_ENTRY.equals(entry.getNodeName())) {
				String key = XmlHelpers.findChildNodeByName(XmlSharedElements.TAG_NAME_KEY, entry).getTextContent();
				if (!ignoredKeys.contains(key)) {
					entries.put(key, XmlHelpers.findChildNodeByName(XmlSharedElements.TAG_NAME_VALUE, entry).getTextContent());
				}
			}
		}
		return entries;
	}

	private Element createEntry(String key, String value, String diff) {
		Element entry = dom.createElement(XmlSharedElements.TAG_NAME_ENTRY);
		if (null != diff) {
			entry.setAttribute(DIFF_ATTR_NAME, diff);
		}
		XmlHelpers.appendTextElement(entry, XmlSharedElements.TAG_NAME_KEY, key);
		XmlHelpers.appendTextElement(entry, XmlSharedElements.TAG_NAME_VALUE, value);
		return entry;
	}
}
