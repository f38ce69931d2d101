/*
 * Builds a CommandLineContext and parses the arguments, returning it only on success; a
 * constructor exception is logged, and failures or a help request both yield null.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandLineContextFactory {
	private static Logger logger = LoggerFactory.getLogger(CommandLineContextFactory.class);

	public static CommandLineContext createLogAnalyzerCommandLineContext(String args[]) {
		try {
			CommandLineContext commandLineContext = new CommandLineContext();
			boolean result = commandLineContext.parse(args);
			return result ? commandLineContext : null;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}
}
