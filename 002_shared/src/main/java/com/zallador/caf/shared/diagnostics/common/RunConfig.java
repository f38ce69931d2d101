/*
 * Holds the server name and output path given on the command line, along with the short and long
 * option names for help, output and server.
 */
package com.zallador.caf.shared.diagnostics.common;

public class RunConfig {
	// Basic String options
	public static final char OPT_HELP_SHORT = 'h';
	public static final String OPT_HELP = "help";
	public static final char OPT_OUTPUT_SHORT = 'o';
	public static final String OPT_OUTPUT = "output";
	public static final char OPT_SERVER_NAME_SHORT = 's';
	public static final String OPT_SERVER_NAME = "server";

	private String server = null;
	private String output = null;

	/**
	 * A null or empty server falls back to MwsEnvHelpers.DEFAULT_SERVER_NAME, so this never
	 * returns null; a string of only spaces is returned unchanged.
	 */
	public String getServer() {
		if (null == server || server.isEmpty()) {
			return MwsEnvHelpers.DEFAULT_SERVER_NAME;
		}
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}

	public String getOutput() {
		return output;
	}
	public void setOutput(String output) {
		this.output = output;
	}

}
