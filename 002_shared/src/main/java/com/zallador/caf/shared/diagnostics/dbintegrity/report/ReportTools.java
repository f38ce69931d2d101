package com.zallador.caf.shared.diagnostics.dbintegrity.report;

import com.zallador.caf.shared.diagnostics.dbintegrity.DbIntegrityCheckRunConfig;

import java.io.File;

/**
 * Report tools.
 */
public final class ReportTools {
	
	private ReportTools() {}
	
	
	/**
	 * Create the report file path based on the run configuration parameters.
	 * 
	 * @param runCfg - check run configuration
	 * @param reportFileName - the report file name
	 * @return report file path
	 */
	public static String createReportFilePath(final DbIntegrityCheckRunConfig runCfg, final String reportFileName) {
		// A null output gives the bare name, resolved against the working directory. Otherwise it
		// is joined with the platform separator, so "out" gives out/<reportFileName> on Unix. No
		// extension is added here.
		String reportFilePath = runCfg.getOutput();
		
		if (null == reportFilePath) {
			reportFilePath = reportFileName;
		} else {
			reportFilePath = reportFilePath + File.separatorChar + reportFileName;
		}
		
		return reportFilePath;
	}
	
}
