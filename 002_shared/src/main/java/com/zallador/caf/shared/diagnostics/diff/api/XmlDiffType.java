package com.zallador.caf.shared.diagnostics.diff.api;

/**
 * Types of XML data that can be compared.
 */
public enum XmlDiffType {

	/**
	 * Specifies {@link XmlDiff} and {@link AbstractXmlDiffReport} implementations for generic XML data comparison.
	 */
	GENERIC,

	/**
	 * Specifies {@link XmlDiff} and {@link AbstractXmlDiffReport} implementations for (simple) file system data.
	 */
	MWS_FS,
	
	/**
	 * Specifies {@link XmlDiff} and {@link AbstractXmlDiffReport} implementations for environment variables data.
	 */
	ENV_VARS,

	/**
	 * Specifies {@link XmlDiff} and {@link AbstractXmlDiffReport} implementations for Java system properties data.
	 */
	JAVA_PROPS, 
	
	/**
	 * Specifies {@link XmlDiff} and {@link AbstractXmlDiffReport} implementations for JVM thread dumps.
	 */
	THREAD_DUMP, 
	
	/**
	 * Specifies {@link XmlDiff} and {@link AbstractXmlDiffReport} implementations for database integrity data.
	 */
	DB_INTEGRITY;

}
