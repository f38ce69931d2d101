/*
 * Hands out a new ThreadDumpXmlDiffImpl on each createXmlDiff call and a new
 * ThreadDumpXmlDiffReport on each createXmlDiffReport call, so the thread-dump comparer and its
 * report renderer come from one place and no instance is reused.
 */
package com.zallador.caf.shared.diagnostics.diff.factory;

import com.zallador.caf.shared.diagnostics.diff.api.XmlDiff;
import com.zallador.caf.shared.diagnostics.diff.api.XmlDiffFactory;
import com.zallador.caf.shared.diagnostics.diff.impl.ThreadDumpXmlDiffImpl;
import com.zallador.caf.shared.diagnostics.diff.report.AbstractXmlDiffReport;
import com.zallador.caf.shared.diagnostics.diff.report.ThreadDumpXmlDiffReport;

/**
 * Implements the threadump xml diff factory
 */
public class ThreadDumpXmlDiffFactory implements XmlDiffFactory {

	@Override
	public XmlDiff createXmlDiff() {
		return new ThreadDumpXmlDiffImpl();
	}

	@Override
	public AbstractXmlDiffReport createXmlDiffReport() {
		return new ThreadDumpXmlDiffReport();
	}

}
