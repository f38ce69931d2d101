package com.zallador.caf.shared.diagnostics.diff.api;

import com.zallador.caf.shared.diagnostics.diff.report.AbstractXmlDiffReport;

/**
 * Provides the common behavior of different type of xml diff implementations.
 */
public interface XmlDiffFactory {

	/**
	 * Creates a new instance of {@link XmlDiff} which needs to be configured before comparison can take place.
	 * 
	 * @return new {@link XmlDiff} instance
	 */
	XmlDiff createXmlDiff();

	/**
	 * Creates a new instance of {@link AbstractXmlDiffReport} to render results of generated diff XML documents of a
	 * specific comparison type (e.g. {@link XmlDiff} from the same {@link XmlDiffFactory}).
	 * 
	 * @return new {@link AbstractXmlDiffReport} instance
	 */
	AbstractXmlDiffReport createXmlDiffReport();

}
