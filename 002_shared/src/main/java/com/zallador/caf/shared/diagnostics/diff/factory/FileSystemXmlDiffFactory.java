/*
 * Hands out a new FileSystemXmlDiffImpl on each createXmlDiff call and a new
 * FileSystemXmlDiffReport on each createXmlDiffReport call, pairing the file-system comparer with
 * its report renderer without reusing instances.
 */
package com.zallador.caf.shared.diagnostics.diff.factory;

import com.zallador.caf.shared.diagnostics.diff.api.XmlDiff;
import com.zallador.caf.shared.diagnostics.diff.api.XmlDiffFactory;
import com.zallador.caf.shared.diagnostics.diff.impl.FileSystemXmlDiffImpl;
import com.zallador.caf.shared.diagnostics.diff.report.AbstractXmlDiffReport;
import com.zallador.caf.shared.diagnostics.diff.report.FileSystemXmlDiffReport;

public class FileSystemXmlDiffFactory implements XmlDiffFactory {

	@Override
	public XmlDiff createXmlDiff() {
		return new FileSystemXmlDiffImpl();
	}

	@Override
	public AbstractXmlDiffReport createXmlDiffReport() {
		return new FileSystemXmlDiffReport();
	}

}
