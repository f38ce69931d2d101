package com.zallador.caf.shared.diagnostics.diff.api;

import java.io.InputStream;
import java.util.Collection;

import org.w3c.dom.Document;

/**
 * Provides the common behavior of different type of xml diff implementations.
 */
public interface XmlDiff {

	/**
	 * Attribute whose value identifies a node on each side; the DB-integrity diff matches left and
	 * right elements on it, and both implementations copy it to the result node.
	 */
	String NAME_ATTR_NAME = "name";

	/**
	 * Attribute name for xml diff result on specific level of detail.
	 */
	String DIFF_ATTR_NAME = "diff";

	/**
	 * Attribute value for result: node only exists on left (original).
	 */
	String DIFF_ATTR_VALUE_LEFT_ONLY = "leftOnly";

	/**
	 * Attribute value for result: node only exists on right (modified).
	 */
	String DIFF_ATTR_VALUE_RIGHT_ONLY = "rightOnly";

	/**
	 * Char to enclose diff attribute value within.
	 */
	char LEFT_WRAPPER_CHAR = '[';

	/**
	 * Char to enclose diff attribute value within.
	 */
	char RIGHT_WRAPPER_CHAR = ']';

	/**
	 * Attribute value for result: node only exists on left (original).
	 */
	String DIFF_ATTR_LEFT_ONLY = LEFT_WRAPPER_CHAR + DIFF_ATTR_VALUE_LEFT_ONLY + RIGHT_WRAPPER_CHAR;

	/**
	 * Attribute value for result: node only exists on right (modified).
	 */
	String DIFF_ATTR_RIGHT_ONLY = LEFT_WRAPPER_CHAR + DIFF_ATTR_VALUE_RIGHT_ONLY + RIGHT_WRAPPER_CHAR;

	String DIFF_TAG_NAME_LEFT = "left";
	String DIFF_TAG_NAME_RIGHT = "right";

	/**
	 * Prefix for one attribute difference inside the diff attribute. Entries are joined by
	 * DIFF_ATTR_NAME_SEPARATOR, e.g. "a:found,a:rowCount".
	 */
	String DIFF_ATTR_FLAG = "a";
	/**
	 * Prefix for a text difference, in the same entry format as DIFF_ATTR_FLAG.
	 */
	String DIFF_TEXT_FLAG = "t";
	String DIFF_ATTR_FLAG_SEPARATOR = ":";
	String DIFF_ATTR_NAME_SEPARATOR = ",";
	/**
	 * Joins the left and right values of a differing attribute, e.g. 10 and 12 give "10|12".
	 */
	String DIFF_ATTR_VALUE_SEPARATOR = "|";
	/**
	 * Backslash-escaped form, for regex-based splitting such as String.split, where a bare "|" is
	 * a metacharacter.
	 */
	String DIFF_ATTR_VALUE_SEPARATOR_ESCAPED = "\\" + DIFF_ATTR_VALUE_SEPARATOR;

	/**
	 * Loads left (original) and right (modified) documents from the specified streams.
	 * 
	 * @param left
	 *            left (original) data
	 * @param right
	 *            right (modified) data
	 * @throws Exception
	 *             if an error occurs while parsing input data (input data not well formatted or invalid).
	 */
	void load(InputStream left, InputStream right) throws Exception;

	/**
	 * Attribute names (example, 'lastModified') to ignore during comparison (e.g. because value re-generated on every
	 * retrieval, such as time stamps).
	 * 
	 * @param attributes
	 *            collection of attribute names whose values should be ignored during comparison
	 */
	void ignoreAttributes(Collection<String> attributes);

	/**
	 * Node names (example, '/usr/home') of trees or sub-trees to ignore during comparison.
	 * 
	 * @param subtreeRootNodes
	 *            collection of tree node names for which the full sub-tree should be ignored during comparison
	 */
	void ignoreSubtrees(Collection<String> subtreeRootNodes);

	/**
	 * End node names (example, 'error.log') to ignore during comparison.
	 * 
	 * @param nodes
	 *            collection of (end) node names that should be ignored during comparison
	 */
	void ignoreEndNodes(Collection<String> nodes);

	/**
	 * Generates a DOM tree document with all the differences of the loaded data.
	 * 
	 * @return DOM document with all differences between the specified inputs
	 * @throws Exception
	 *             if e.g. configuration of {@link XmlDiff} implementation is invalid
	 */
	Document diff() throws Exception;

}
