/*
 * Holds the short name, long name, optional argument placeholder and description of one
 * command-line option, which HelpPrinter reads to render a pair of usage lines.
 */
package com.zallador.caf.shared.diagnostics.help;

public class OptionEntry {
	private String shortOption = null;
	private String longOption = null;
	private String optionArg = null;
	private String description = null;

	public OptionEntry(String shortOption, String longOption, String description) {
		this.shortOption = shortOption;
		this.longOption = longOption;
		this.description = description;
	}

	/**
	 * The char overloads store the short name as a one-character string, so 'f' and "f" give the
	 * same entry.
	 */
	public OptionEntry(char shortOption, String longOption, String description) {
		this.shortOption = String.valueOf(shortOption);
		this.longOption = longOption;
		this.description = description;
	}
	
	/**
	 * Only the four-argument constructors set optionArg; with the three-argument ones it stays
	 * null, and HelpPrinter prints no angle-bracketed placeholder.
	 */
	public OptionEntry(String shortOption, String longOption, String optionArg, String description) {
		this.shortOption = shortOption;
		this.longOption = longOption;
		this.optionArg = optionArg;
		this.description = description;
	}

	
	public OptionEntry(char shortOption, String longOption, String optionArg, String description) {
		this.shortOption =String.valueOf(shortOption);
		this.longOption = longOption;
		this.optionArg = optionArg;
		this.description = description;
	}

	public String getShortOption() {
		return shortOption;
	}

	/**
	 * The printer keeps a reference to the entry, so changing a field after addOption alters every
	 * later print.
	 */
	public void setShortOption(String shortOption) {
		this.shortOption = shortOption;
	}

	public String getLongOption() {
		return longOption;
	}

	public void setLongOption(String longOption) {
		this.longOption = longOption;
	}

	public String getOptionArg() {
		return optionArg;
	}

	public void setOptionArg(String optionArg) {
		this.optionArg = optionArg;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
