/*
 * Extends RunConfig with the XML-output flag and report level. Its option letters and names are
 * shared by the launcher's parser and help text.
 */
package com.zallador.caf.shared.diagnostics.dbintegrity;

import com.zallador.caf.shared.diagnostics.common.RunConfig;

public class DbIntegrityCheckRunConfig extends RunConfig {

	public static final char OPT_XML_OUTPUT_SHORT = 'x';
	public static final String OPT_XML_OUTPUT_NAME = "xml"; //$NON-NLS-1$

	public static final char OPT_REPORT_LEVEL_SHORT = 'l';
	public static final String OPT_REPORT_LEVEL_NAME = "reportLevel"; //$NON-NLS-1$

	private boolean xmlOutput = false;

	/**
	 * Stays null when the -l option is not given; the value is passed through as a raw string.
	 */
	private String reportLevel = null;

	public boolean isXmlOutput() {
		return xmlOutput;
	}

	public String getReportLevel() {
		return reportLevel;
	}

	public void setReportLevel(String reportLevel) {
		this.reportLevel = reportLevel;
	}

	public void setXmlOutput(boolean xmlOutput) {
		this.xmlOutput = xmlOutput;
	}

}
