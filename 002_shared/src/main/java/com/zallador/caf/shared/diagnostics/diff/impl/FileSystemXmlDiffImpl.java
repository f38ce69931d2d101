/*
 * Compares two file-system snapshots, unmarshalled by JAXB into RootBean trees, and writes the
 * result as a new DOM tree of directory and file elements under a folder root. load must run
 * before diff, which otherwise throws IllegalStateException. buildDomTree recurses through matched
 * directories, pairing directories and then files by name; pairs get merged attributes, while
 * unpaired nodes become elements tagged leftOnly or rightOnly. The three ignore lists, read during
 * diff, drop directories with their subtrees, files by name, and attributes by label.
 */
package com.zallador.caf.shared.diagnostics.diff.impl;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.diff.api.XmlDiff;
import com.zallador.caf.shared.diagnostics.diff.api.XmlSharedElements;
import com.zallador.caf.shared.diagnostics.envcapture.fs.model.CommonAccessor;
import com.zallador.caf.shared.diagnostics.envcapture.fs.model.DirectoryBean;
import com.zallador.caf.shared.diagnostics.envcapture.fs.model.NodeAttribute;
import com.zallador.caf.shared.diagnostics.envcapture.fs.model.RootBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FileSystemXmlDiffImpl implements XmlDiff {

	/**
	 * Set by load; diff rejects a null on either side.
	 */
	private RootBean leftRoot = null;
	private RootBean rightRoot = null;
	private Document dom = null;
	/**
	 * Defaults are empty; each ignore method replaces its list rather than adding to it.
	 */
	private Collection<String> ignoreAttrs = Collections.emptyList();
	private Collection<String> ignoreSubtrees = Collections.emptyList();
	private Collection<String> ignoreFiles = Collections.emptyList();

	public FileSystemXmlDiffImpl() {
	}

	/**
	 * Only the JAXBContext creation runs with this class's loader as context loader; finally
	 * restores the caller's loader even when creation throws. Each input must unmarshal to a
	 * JAXBElement wrapping a RootBean, or the cast fails.
	 */
	@Override
	public void load(InputStream left, InputStream right) throws JAXBException {
		JAXBContext jc = null;
		final ClassLoader contextClassLoader =  Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			jc = JAXBContext.newInstance("com.zallador.caf.shared.diagnostics.envcapture.fs.model", getClass().getClassLoader());
		} finally {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
		}
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		@SuppressWarnings("unchecked")
		JAXBElement<RootBean> rel = (JAXBElement<RootBean>)unmarshaller.unmarshal(left);
		leftRoot = rel.getValue();
		@SuppressWarnings("unchecked")
		JAXBElement<RootBean> lel = (JAXBElement<RootBean>)unmarshaller.unmarshal(right);
		rightRoot = lel.getValue();
	}

	/**
	 * A null argument keeps the current list; otherwise the collection is kept by reference, so
	 * later changes by the caller reach later diff calls. The other two ignore methods behave
	 * alike.
	 */
	@Override
	public void ignoreAttributes(Collection<String> attributes) {
		if (null == attributes) {
			return;
		}
		ignoreAttrs = attributes;
	}

	@Override
	public void ignoreSubtrees(Collection<String> subtreeRootNodes) {
		if (null == subtreeRootNodes) {
			return;
		}
		ignoreSubtrees = subtreeRootNodes;
	}

	@Override
	public void ignoreEndNodes(Collection<String> nodes) {
		if (null == nodes) {
			return;
		}
		ignoreFiles = nodes;
	}

	@Override
	public Document diff() throws ParserConfigurationException {
		if ((null == leftRoot) || (null == rightRoot)) {
			throw new IllegalStateException(Messages.getString("POP.101.0010.com.zallador.caf.shared.diagnostics"));
		}
		// A new document on each call, so diff can be repeated, for example after changing the
		// ignore lists.
		dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = (Element) dom.appendChild(dom.createElement(XmlSharedElements.ROOT_TAG_NAME_FS));
		root.setAttribute(NAME_ATTR_NAME, "");
		// Only the roots' directory lists are compared; files are compared only inside matched
		// directories.
		buildDomTree(root, (Collection<CommonAccessor>)leftRoot.get(NodeAttribute.DIRECTORIES),
				(Collection<CommonAccessor>)rightRoot.get(NodeAttribute.DIRECTORIES));
		return dom;
	}

	/**
	 * Output under parent: matched directories, each holding its subdirectories and then its
	 * files, followed by left-only and then right-only directories. Example: left a,b and right
	 * b,c give b, then a leftOnly, then c rightOnly.
	 */
	private void buildDomTree(Node parent, Collection<CommonAccessor> leftDirs, Collection<CommonAccessor> rightDirs) {

		// Ignored names are removed from the unmatched copies up front so they never appear as
		// leftOnly or rightOnly.
		Collection<CommonAccessor> unmatchedDirsLeft = new ArrayList<CommonAccessor>(leftDirs);
		removeIgnoredNodes(ignoreSubtrees, unmatchedDirsLeft);

		Collection<CommonAccessor> unmatchedDirsRight = new ArrayList<CommonAccessor>(rightDirs);
		removeIgnoredNodes(ignoreSubtrees, unmatchedDirsRight);

		for (CommonAccessor leftDir : leftDirs) {
			if (ignoreSubtrees.contains(leftDir.get(NodeAttribute.NAME))) {
				continue;
			}
			// match takes the first equal name, so a second right entry with that name stays
			// unmatched and is reported rightOnly.
			CommonAccessor rightDirMatch = match(leftDir, rightDirs);
			if (null == rightDirMatch) {
				continue;
			}
			// here it matched, so remove both from potential leftOnly/rightOnly
			unmatchedDirsLeft.remove(leftDir);
			unmatchedDirsRight.remove(rightDirMatch);
			Node dirNode = createNode(leftDir, rightDirMatch);
			parent.appendChild(dirNode);
			// now go in depth
			// recursive for all sub-dirs in the left node
			// each sub-dir can either exist in the right node or not
			buildDomTree(dirNode, (Collection<CommonAccessor>)leftDir.get(NodeAttribute.DIRECTORIES),
					(Collection<CommonAccessor>)rightDirMatch.get(NodeAttribute.DIRECTORIES));

			// now instead of sub-dirs compare files
			Collection<CommonAccessor> leftFiles = (Collection<CommonAccessor>)leftDir.get(NodeAttribute.FILES);
			Collection<CommonAccessor> unmatchedFilesLeft = new ArrayList<CommonAccessor>(leftFiles);
			removeIgnoredNodes(ignoreFiles, unmatchedFilesLeft);

			Collection<CommonAccessor> rightFiles = (Collection<CommonAccessor>)rightDirMatch.get(NodeAttribute.FILES);
			Collection<CommonAccessor> unmatchedFilesRight = new ArrayList<CommonAccessor>(rightFiles);
			removeIgnoredNodes(ignoreFiles, unmatchedFilesRight);

			for (CommonAccessor leftFile : leftFiles) {
				if (ignoreFiles.contains(leftFile.get(NodeAttribute.NAME))) {
					continue;
				}
				CommonAccessor rightFileMatch = match(leftFile, rightFiles);
				if (null != rightFileMatch) {
					// here it matched, so remove both from potential leftOnly/rightOnly
					unmatchedFilesLeft.remove(leftFile);
					unmatchedFilesRight.remove(rightFileMatch);
					Node fileNode = createNode(leftFile, rightFileMatch);
					dirNode.appendChild(fileNode);
				}
			}
			// all non-matched files in the left node are considered leftOnly
			for (CommonAccessor left : unmatchedFilesLeft) {
				dirNode.appendChild(createNode(left, null));
			}
			// all non-matched files in the right node are considered rightOnly
			for (CommonAccessor right : unmatchedFilesRight) {
				dirNode.appendChild(createNode(null, right));
			}
		}
		// all non-matched dirs in the left node are considered leftOnly
		for (CommonAccessor left : unmatchedDirsLeft) {
			// One-sided directories become single elements with no children, so their contents are
			// not listed.
			parent.appendChild(createNode(left, null));
		}
		// all non-matched dirs in the right node are considered rightOnly
		for (CommonAccessor right : unmatchedDirsRight) {
			parent.appendChild(createNode(null, right));
		}
	}

	/**
	 * Iterator removal lets the list shrink during the walk without
	 * ConcurrentModificationException.
	 */
	private void removeIgnoredNodes(Collection<String> ignoredNodes, Collection<CommonAccessor> nodes) {
		Iterator<CommonAccessor> i = nodes.iterator();
		while (i.hasNext()) {
			if (ignoredNodes.contains(i.next().get(NodeAttribute.NAME))) {
				i.remove();
			}
		}
	}

	/**
	 * Linear search; a left node whose name is null makes equals throw NullPointerException.
	 */
	private CommonAccessor match(CommonAccessor leftDir, Collection<CommonAccessor> rightDirs) {
		for (CommonAccessor rightDir : rightDirs) {
			if (leftDir.get(NodeAttribute.NAME).equals(rightDir.get(NodeAttribute.NAME))) {
				return rightDir;
			}
		}
		return null;
	}

	/**
	 * The right name is not needed when both sides exist, since match paired them by equal names.
	 * Passing two nulls throws IllegalArgumentException.
	 */
	private Node createNode(CommonAccessor left, CommonAccessor right) {
		String nodeName = determineNodeName((null != left) ? left : right);
		Element node = dom.createElement(nodeName);
		Attr nameAttr = dom.createAttribute(NAME_ATTR_NAME);
		if ((null == left) && (null != right)) {
			nameAttr.setValue((String)right.get(NodeAttribute.NAME));
			node.setAttribute(DIFF_ATTR_NAME, DIFF_ATTR_VALUE_RIGHT_ONLY);
		} else if ((null != left) && (null == right)) {
			nameAttr.setValue((String)left.get(NodeAttribute.NAME));
			node.setAttribute(DIFF_ATTR_NAME, DIFF_ATTR_VALUE_LEFT_ONLY);
		} else if ((null != left) && (null != right)) {
			mergeAttributes(node, left, right);
			nameAttr.setValue((String)left.get(NodeAttribute.NAME));
		} else {
			throw new IllegalArgumentException(Messages.getString("POP.101.0011.com.zallador.caf.shared.diagnostics"));
		}
		node.setAttributeNode(nameAttr);
		return node;
	}

	/**
	 * Attributes come from NodeAttribute.xmlNodeAttributes(), minus labels in ignoreAttrs. A null
	 * left value skips the attribute even if the right has one; a null right value is written as
	 * the text null after the separator. Example: 100 versus 120 for label L gives L="100|120";
	 * differing labels L and M give diff a:L,a:M once the trailing comma is cut.
	 */
	private void mergeAttributes(Element node, CommonAccessor left, CommonAccessor right) {
		StringBuilder diff = new StringBuilder();
		for (NodeAttribute attr : NodeAttribute.xmlNodeAttributes()) {
			if (ignoreAttrs.contains(attr.label())) {
				continue;
			}
			Object leftAttrValue = left.get(attr);
			Object rightAttrValue = right.get(attr);

			if (null == leftAttrValue) {
				continue;
			}
			if (!leftAttrValue.equals(rightAttrValue)) {
				diff.append(DIFF_ATTR_FLAG);
				diff.append(DIFF_ATTR_FLAG_SEPARATOR);
				diff.append(attr.label());
				diff.append(DIFF_ATTR_NAME_SEPARATOR);
				node.setAttribute(attr.label(),
						leftAttrValue + DIFF_ATTR_VALUE_SEPARATOR + rightAttrValue);
			} else { // the same
				node.setAttribute(attr.label(), leftAttrValue.toString());
			}
		}
		if (0 < diff.length()) {
			// remove last ',' separator
			node.setAttribute(DIFF_ATTR_NAME, diff.substring(0, diff.length() - 1));
		}
	}

	/**
	 * Only a TYPE equal to the DirectoryBean class yields directory; any other value yields file,
	 * and a null TYPE throws.
	 */
	private String determineNodeName(CommonAccessor node) {
		if (node.get(NodeAttribute.TYPE).equals(DirectoryBean.class)) {
			return "directory";
		} else {
			return "file";
		}
	}

}
