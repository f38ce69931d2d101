/*
 * Hands out a new DbIntegrityXmlDiffImpl on each createXmlDiff call and a new
 * DbIntegrityXmlDiffReport on each createXmlDiffReport call, pairing the database-integrity
 * comparer with its report renderer without reusing instances.
 */
package com.zallador.caf.shared.diagnostics.diff.factory;

import com.zallador.caf.shared.diagnostics.diff.api.XmlDiff;
import com.zallador.caf.shared.diagnostics.diff.api.XmlDiffFactory;
import com.zallador.caf.shared.diagnostics.diff.impl.DbIntegrityXmlDiffImpl;
import com.zallador.caf.shared.diagnostics.diff.report.AbstractXmlDiffReport;
import com.zallador.caf.shared.diagnostics.diff.report.DbIntegrityXmlDiffReport;

public class DbIntegrityXmlDiffFactory implements XmlDiffFactory {

	@Override
	public XmlDiff createXmlDiff() {
		return new DbIntegrityXmlDiffImpl();
	}

	@Override
	public AbstractXmlDiffReport createXmlDiffReport() {
		return new DbIntegrityXmlDiffReport();
	}

}
