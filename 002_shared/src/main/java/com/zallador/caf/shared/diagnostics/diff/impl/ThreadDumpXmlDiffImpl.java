package com.zallador.caf.shared.diagnostics.diff.impl;

import com.zallador.caf.shared.diagnostics.common.XmlHelpers;
import com.zallador.caf.shared.diagnostics.diff.api.XmlDiff;
import com.zallador.caf.shared.diagnostics.diff.api.XmlSharedElements;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Compares two thread dumps as threaddump -x writes them: &lt;threads&gt; holding a state element (attribute id) per
 * thread state, each holding thread elements with their name, id and stacktrace. Threads are matched by name within
 * a state. The result keeps the states with differences: threads found on one side only, marked leftOnly or
 * rightOnly, and matched threads with their name and each child whose text differs, marked "t" and holding both
 * sides.
 */
public class ThreadDumpXmlDiffImpl implements XmlDiff {

	private Document dom = null;
	private Document leftDoc = null;
	private Document rightDoc = null;
	private Collection<String> ignoredThreads = new ArrayList<String>();
	private Collection<String> ignoredElements = new ArrayList<String>();

	@Override
	public void load(InputStream left, InputStream right) throws Exception {
		DocumentBuilder documentBuilder = XmlHelpers.newDocumentBuilder();
		leftDoc = documentBuilder.parse(left);
		rightDoc = documentBuilder.parse(right);
		dom = documentBuilder.newDocument();
	}

	@Override
	public void ignoreAttributes(Collection<String> attributes) {
		// threads have no attributes
	}

	/**
	 * @param subtreeRootNodes names of the threads to leave out
	 */
	@Override
	public void ignoreSubtrees(Collection<String> subtreeRootNodes) {
		if (null != subtreeRootNodes) {
			ignoredThreads.addAll(subtreeRootNodes);
		}
	}

	/**
	 * @param nodes elements of a thread (like stacktrace or id) not to compare
	 */
	@Override
	public void ignoreEndNodes(Collection<String> nodes) {
		if (null != nodes) {
			ignoredElements.addAll(nodes);
		}
	}

	@Override
	public Document diff() throws Exception {
		Node leftRoot = XmlHelpers.findDocRoot(leftDoc);
		Node rightRoot = XmlHelpers.findDocRoot(rightDoc);
		Element diffRoot = dom.createElement(XmlSharedElements.ROOT_TAG_NAME_THREAD_DUMP);
		dom.appendChild(diffRoot);

		// Each state id once: the left document's order first, then states found only on the
		// right.
		Set<String> stateIds = new LinkedHashSet<String>();
		// childElements returns a new list, so adding the right side's states leaves the documents
		// unchanged.
		List<Node> states = XmlHelpers.childElements(leftRoot);
		states.addAll(XmlHelpers.childElements(rightRoot));
		for (Node state : states) {
			stateIds.add(((Element) state).getAttribute(XmlSharedElements.ATTR_NAME_ID));
		}
		for (String stateId : stateIds) {
			// The loop runs only when some state exists, so the list is not empty here.
			Element state = dom.createElement(states.get(0).getNodeName());
			state.setAttribute(XmlSharedElements.ATTR_NAME_ID, stateId);
			// A state missing on one side gives an empty list, so all its threads come out
			// one-sided.
			compareThreads(state, threads(XmlHelpers.findChildNodeByAttr(XmlSharedElements.ATTR_NAME_ID, stateId, leftRoot)),
					threads(XmlHelpers.findChildNodeByAttr(XmlSharedElements.ATTR_NAME_ID, stateId, rightRoot)));
			// States without differences are left out.
			if (state.hasChildNodes()) {
				diffRoot.appendChild(state);
			}
		}
		return dom;
	}

	private void compareThreads(Element state, List<Node> leftThreads, List<Node> rightThreads) {
		for (Node left : leftThreads) {
			Node right = null;
			// Threads with the same name are paired in order: the first left one with the first
			// right one, and so on.
			for (Node candidate : rightThreads) {
				if (name(candidate).equals(name(left))) {
					right = candidate;
					break;
				}
			}
			if (null == right) {
				importThread(state, left, DIFF_ATTR_VALUE_LEFT_ONLY);
				continue;
			}
			// Each right thread is used once. The ones left afterwards are right-only. The list is
			// the one threads() built, so the document stays unchanged.
			rightThreads.remove(right);
			Element thread = dom.createElement(left.getNodeName());
			// The name goes in first, so the result still shows which thread differs.
			thread.appendChild(dom.importNode(XmlHelpers.findChildNodeByName(XmlSharedElements.TAG_NAME_NAME, left), true));
			for (Node leftChild : XmlHelpers.childElements(left)) {
				String childName = leftChild.getNodeName();
				Node rightChild = XmlHelpers.findChildNodeByName(childName, right);
				// A child missing on the right compares as empty text. Children found only on the
				// right are not reported.
				String rightText = (null == rightChild) ? "" : rightChild.getTextContent();
				// Text is compared with surrounding whitespace trimmed. The name always matches,
				// since threads were paired by trimmed name.
				if (!ignoredElements.contains(childName) && !leftChild.getTextContent().trim().equals(rightText.trim())) {
					Element changed = dom.createElement(childName);
					changed.setAttribute(DIFF_ATTR_NAME, DIFF_TEXT_FLAG);
					XmlHelpers.appendTextElement(changed, DIFF_TAG_NAME_LEFT, leftChild.getTextContent());
					XmlHelpers.appendTextElement(changed, DIFF_TAG_NAME_RIGHT, rightText);
					thread.appendChild(changed);
				}
			}
			// The name child is always there; more children mean something differs.
			if (1 < thread.getChildNodes().getLength()) {
				state.appendChild(thread);
			}
		}
		for (Node right : rightThreads) {
			importThread(state, right, DIFF_ATTR_VALUE_RIGHT_ONLY);
		}
	}

	private void importThread(Element state, Node thread, String diff) {
		// Nodes cannot move between documents, so a deep copy is made in the result document.
		Element imported = (Element) dom.importNode(thread, true);
		imported.setAttribute(DIFF_ATTR_NAME, diff);
		state.appendChild(imported);
	}

	/**
	 * @return the threads of a state that are not left out, or none when the state is missing
	 */
	private List<Node> threads(Node state) {
		List<Node> threads = new ArrayList<Node>();
		if (null != state) {
			for (Node thread : XmlHelpers.childElements(state)) {
				if (!ignoredThreads.contains(name(thread))) {
					threads.add(thread);
				}
			}
		}
		return threads;
	}

	private String name(Node thread) {
		// Every thread must have a name element.
		return XmlHelpers.findChildNodeByName(XmlSharedElements.TAG_NAME_NAME, thread).getTextContent().trim();
	}
}
