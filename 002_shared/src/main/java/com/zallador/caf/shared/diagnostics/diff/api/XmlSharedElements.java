package com.zallador.caf.shared.diagnostics.diff.api;

/**
 * Shared elements that are common across all {@link XmlDiffFactory} implementations (like {@link XmlDiff},
 * {@link com.zallador.caf.shared.diagnostics.diff.report.AbstractXmlDiffReport}).<br>
 * <br>
 */
public interface XmlSharedElements {

	//collection nodes
	/**
	 * Xml definition to start the xml documents with
	 */
	String XML_DEFINITION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * File System root node name
	 */
	String ROOT_TAG_NAME_FS = "folder";

	/**
	 * Environment variables root node name
	 */
	String ROOT_TAG_NAME_ENV_VARS = "env-vars";

	/**
	 * System properties root node name
	 */
	String ROOT_TAG_NAME_SYS_PROPS = "sys-props";
	
	/**
	 * Thread dump root node name
	 */
	String ROOT_TAG_NAME_THREAD_DUMP = "threads";

	
	//items
	/**
	 * Element name for one entry (key/value) of a collection
	 */
	String TAG_NAME_ENTRY = "entry";
	/**
	 * Element name for the 'key' part of a key/value pair.<br>
	 * For example:<br>
	 * path/to/some/file<br>
	 * would produce<br>
	 * &lt;key&gt;path/to/some/file&lt;/key&gt;
	 */
	String TAG_NAME_KEY = "key";

	/**
	 * Element name for an id; the same string as ATTR_NAME_ID, which is used as an attribute
	 * instead.
	 */
	String TAG_NAME_ID = "id";
	
	/**
	 * Element name for the 'value' part of a key/value pair.<br>
	 * For example for key/value pair with value 'ERROR':<br>
	 * &lt;value&gt;ERROR&lt;/value&gt;
	 */
	String TAG_NAME_VALUE = "value";
	
	/**
	 * Element name for the 'name' part of a key/value pair.<br>
	 * For example for key/name pair with name 'ROOT':<br>
	 * &lt;name&gt;ROOT&lt;/name&gt;
	 */
	String TAG_NAME_NAME = "name";
	
	/**
	 * Element name for the 'stacktrace' element of a thread dump.
	 */
	String TAG_NAME_STACKTRACE = "stacktrace";
	
	/**
	 * Attribute name for the 'id' part of a key/value pair.<br>
	 * For example for key/value pair with id 1:<br>
	 * &lt;entry id="1" /&gt;
	 */
	String ATTR_NAME_ID = "id";
	

}
