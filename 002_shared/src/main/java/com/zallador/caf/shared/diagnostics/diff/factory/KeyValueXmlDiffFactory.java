/*
 * Hands out a new KeyValueXmlDiffImpl on each createXmlDiff call and a new KeyValueXmlDiffReport
 * on each createXmlDiffReport call, so the key/value comparer and its report renderer come from
 * one place and no instance is reused.
 */
package com.zallador.caf.shared.diagnostics.diff.factory;

import com.zallador.caf.shared.diagnostics.diff.api.XmlDiff;
import com.zallador.caf.shared.diagnostics.diff.api.XmlDiffFactory;
import com.zallador.caf.shared.diagnostics.diff.impl.KeyValueXmlDiffImpl;
import com.zallador.caf.shared.diagnostics.diff.report.AbstractXmlDiffReport;
import com.zallador.caf.shared.diagnostics.diff.report.KeyValueXmlDiffReport;

/**
 * Implements the key/value xml diff factory
 */
public class KeyValueXmlDiffFactory implements XmlDiffFactory {

	@Override
	public XmlDiff createXmlDiff() {
		return new KeyValueXmlDiffImpl();
	}

	@Override
	public AbstractXmlDiffReport createXmlDiffReport() {
		return new KeyValueXmlDiffReport();
	}

}
