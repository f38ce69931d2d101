package com.zallador.caf.shared.diagnostics.help;

/**
 * A positional argument of a command, as the help lists it.
 */
public class ArgEntry {
	private String arg = null;
	private String description = null;

	/**
	 * Both values are fixed at construction and kept as given, null included.
	 */
	public ArgEntry(String arg, String description) {
		this.arg = arg;
		this.description = description;
	}

	public String getArg() {
		return arg;
	}

	public String getDescription() {
		return description;
	}
}
