/*
 * Defines the loganalyzer command line: it registers each option with a CommandLineParser, parses
 * the arguments and exposes the parsed values through getters. parse must run before any getter or
 * printHelp, because it both fills the parser and builds the HelpPrinter that the error paths
 * print. The action and severity getters check values against LogAnalyzer's constants and enum,
 * and on invalid input they print help and fall back to a default rather than fail.
 * CommandLineContextFactory creates and parses an instance and returns it only when parse
 * succeeds.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.common.CommandLineParser;
import com.zallador.caf.shared.diagnostics.help.ArgEntry;
import com.zallador.caf.shared.diagnostics.help.HelpPrinter;
import com.zallador.caf.shared.diagnostics.help.OptionEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a command line context.
 * 
 * @see LogAnalyzer
 */
class CommandLineContext {
	/** Logger instance. */
	private static Logger logger = LoggerFactory.getLogger(CommandLineContext.class);
	/**
	 * Each option is registered under a one-letter short name and a long name; getXMLOption looks
	 * up the xml option by both of these constants.
	 */
	private static final String PARAM_FROM_DATE = "fromDate";
	private static final String PARAM_FROM_DATE_SHORT = "f";
	private static final String PARAM_TO_DATE = "toDate";
	private static final String PARAM_TO_DATE_SHORT = "t";
	private static final String PARAM_SIMILARITY = "similarity";
	private static final String PARAM_SIMILARITY_SHORT = "i";
	private static final String PARAM_XML_OUTPUT = "output";
	private static final String PARAM_XML_OUTPUT_SHORT = "o";
	private static final String PARAM_JAVA_ARTIFACT_MAPPING = "javaArtifactMapping";
	private static final String PARAM_JAVA_ARTIFACT_MAPPING_SHORT = "j";
	private static final String PARAM_HELP = "help";
	private static final String PARAM_HELP_SHORT = "h";
	private static final String PARAM_SERVER = "server";
	private static final String PARAM_SERVER_SHORT = "s";
	private static final String PARAM_ACTION = "action";
	private static final String PARAM_ACTION_SHORT = "a";
	private static final String PARAM_XML = "xml";
	private static final String PARAM_XML_SHORT = "x";
	private static final String PARAM_SEVERITY = "severity";
	private static final String PARAM_SEVERITY_SHORT = "e";

	private CommandLineParser cmdLineParser;
	private CommandLineParser.Option fromDateOption;
	private CommandLineParser.Option toDateOption;
	private CommandLineParser.Option similarityOption;
	private CommandLineParser.Option outputOption;
	private CommandLineParser.Option javaArtifactMappingOption;
	private CommandLineParser.Option helpOption;
	/**
	 * Stays null until parse calls createHelp, so calling printHelp before parse throws a
	 * NullPointerException.
	 */
	private HelpPrinter helpPrinter = null;
	private CommandLineParser.Option serverOption;
	private CommandLineParser.Option actionOption;
	private CommandLineParser.Option xmlOption;
	private CommandLineParser.Option severityOption;

	String getLogFile() {
		// The log file is the first non-option argument; any further ones are ignored, and null is
		// returned when none was given.
		String[] remainingArgs = cmdLineParser.getRemainingArgs();
		if (remainingArgs != null && remainingArgs.length > 0) {
			return remainingArgs[0];
		}
		return null;

	}

	String getFromDate() {
		// The value is returned as given, without checking it against the yyyy.MM.dd-HH:mm:ss form
		// shown in the help.
		return (String) cmdLineParser.getOptionValue(fromDateOption);
	}

	String getToDate() {
		return (String) cmdLineParser.getOptionValue(toDateOption);
	}

	String getSimilarity() {
		return (String) cmdLineParser.getOptionValue(similarityOption);
	}

	CommandLineContext() throws Exception {
		cmdLineParser = new CommandLineParser();
		// The Option handles stored here are the keys later passed to getOptionValue, and
		// createHelp reads their short and long forms.
		fromDateOption = cmdLineParser.addStringOption(PARAM_FROM_DATE_SHORT, PARAM_FROM_DATE, true);
		toDateOption = cmdLineParser.addStringOption(PARAM_TO_DATE_SHORT, PARAM_TO_DATE, true);
		similarityOption = cmdLineParser.addStringOption(PARAM_SIMILARITY_SHORT, PARAM_SIMILARITY, true);
		outputOption = cmdLineParser.addStringOption(PARAM_XML_OUTPUT_SHORT, PARAM_XML_OUTPUT, true);
		javaArtifactMappingOption = cmdLineParser.addStringOption(PARAM_JAVA_ARTIFACT_MAPPING_SHORT,
		    PARAM_JAVA_ARTIFACT_MAPPING, true);
		helpOption = cmdLineParser.addStringOption(PARAM_HELP_SHORT, PARAM_HELP, false);
		serverOption = cmdLineParser.addStringOption(PARAM_SERVER_SHORT, PARAM_SERVER, true);
		actionOption = cmdLineParser.addStringOption(PARAM_ACTION_SHORT, PARAM_ACTION, true);
		xmlOption = cmdLineParser.addStringOption(PARAM_XML_SHORT, PARAM_XML, false);
		severityOption = cmdLineParser.addStringOption(PARAM_SEVERITY_SHORT, PARAM_SEVERITY, true);
	}

	public boolean parse(String[] args) {
		// Help is built before parsing so that the error handlers below, and the help check after
		// them, can print it.
		createHelp();
		try {
			// parse the command line
			cmdLineParser.parse(args);
		} catch (CommandLineParser.IllegalOptionValueException e) {
			// parsing error
			logErrorAndPrintHelp(e);
			return false;
		} catch (CommandLineParser.UnknownOptionException e) {
			// parse error
			logErrorAndPrintHelp(e);
			return false;
		}
		// Help is shown only when the parser returns a Boolean true for the help option; any other
		// value, including null, lets parsing succeed.
		Object helpValue = cmdLineParser.getOptionValue(helpOption);
		if (helpValue != null && helpValue instanceof Boolean) {
			boolean helpValueBoolean = (Boolean) helpValue;
			if (helpValueBoolean) {
				printHelp();
				// Returning false after printing help makes the factory return null, so the caller
				// runs no analysis.
				return false;
			}
		}
		return true;
	}

	private void logErrorAndPrintHelp(Exception e) {
		// The exception is logged with its stack trace before the usage text is printed to
		// standard output.
		logger.error(e.getMessage(), e);
		printHelp();
	}

	String getOutputOption() {
		return (String) cmdLineParser.getOptionValue(outputOption);
	}

	String getJavaArtifactMapping() {
		return (String) cmdLineParser.getOptionValue(javaArtifactMappingOption);
	}

	String getServerOption() {
		return (String) cmdLineParser.getOptionValue(serverOption);
	}

	LogAnalyzer.Severity getSeverityOption() {
		// An absent severity yields INFO through getSeverity.
		String param = (String) cmdLineParser.getOptionValue(severityOption);
		return getSeverity(param);
	}

	String getActionOption() {
		String param = (String) cmdLineParser.getOptionValue(actionOption);
		return getAction(param);
	}

	boolean getXMLOption() {
		// Only the presence of the option matters: either the long or the short name counts, and
		// no value is read.
		if (!cmdLineParser.containsOption(PARAM_XML) && !cmdLineParser.containsOption(PARAM_XML_SHORT)) {
			return false;
		}
		return true;

	}

	private LogAnalyzer.Severity getSeverity(String param) {
		if (param == null) {
			return LogAnalyzer.Severity.INFO;
		}
		try {
			// The lookup ignores case because the input is upper-cased first, so "warn" gives
			// WARN; a name outside the enum throws and is handled below.
			LogAnalyzer.Severity severity = LogAnalyzer.Severity.valueOf(param.toUpperCase());
			return severity;
		} catch (Exception e) {
			// IllegalArgumentException
			logger.error(Messages.getFormattedString("CommandLineContext.invalid.severity.specified", param));
			// An invalid severity does not stop the run: help is printed and INFO is used, so the
			// analysis still goes ahead.
			printHelp();
			return LogAnalyzer.Severity.INFO;
		}
	}

	private String getAction(String param) {
		if (param == null) {
			// An absent action defaults to FREQUENCY here, whereas LogAnalyzer.analyze treats a
			// null action as ALL.
			return LogAnalyzer.FREQUENCY;
		}
		// Matching is exact and case-sensitive, unlike severity, so "All" is rejected and falls
		// back to FREQUENCY.
		boolean isValidParam = LogAnalyzer.ALL.equals(param) || LogAnalyzer.SEVERITY.equals(param)
		    || LogAnalyzer.COMPONENT.equals(param) || LogAnalyzer.PRODUCT.equals(param)
		    || LogAnalyzer.LOGGER.equals(param) || LogAnalyzer.FREQUENCY.equals(param);
		if (isValidParam) {
			return param;
		}

		logger.error(Messages.getFormattedString("CommandLineContext.invalid.action.specified", param));
		printHelp();
		return LogAnalyzer.FREQUENCY;
	}

	private void createHelp() {
		helpPrinter = new HelpPrinter("loganalyzer");
		// Help entries take the short and long forms from the registered options themselves, so
		// renaming a constant changes the parser and the help text together.
		helpPrinter.addArg(new ArgEntry("logFile", Messages.getString("CommandLineContext.9")));

		OptionEntry entry = new OptionEntry(fromDateOption.getShortForm(), fromDateOption.getLongForm(),
		    "yyyy.MM.dd-HH:mm:ss", Messages.getString("CommandLineContext.11"));
		helpPrinter.addOption(entry);

		entry = new OptionEntry(toDateOption.getShortForm(), toDateOption.getLongForm(), "yyyy.MM.dd-HH:mm:ss",
		    Messages.getString("CommandLineContext.12"));
		helpPrinter.addOption(entry);
		entry = new OptionEntry(similarityOption.getShortForm(), similarityOption.getLongForm(), "int%",
		    Messages.getString("CommandLineContext.13"));
		helpPrinter.addOption(entry);
		entry = new OptionEntry(outputOption.getShortForm(), outputOption.getLongForm(),
		    Messages.getString("CommandLineContext.location"),
		    Messages.getString("CommandLineContext.xml.output.option"));
		helpPrinter.addOption(entry);
		entry = new OptionEntry(javaArtifactMappingOption.getShortForm(), javaArtifactMappingOption.getLongForm(),
		    Messages.getString("CommandLineContext.10"),
		    Messages.getFormattedString("CommandLineContext.path", "javaArtifactMapping.xml"));
		helpPrinter.addOption(entry);

		entry = new OptionEntry(helpOption.getShortForm(), helpOption.getLongForm(),
		    Messages.getString("CommandLineContext.10"), Messages.getString("CommandLineContext.PrintsHelpMessage"));
		helpPrinter.addOption(entry);

		entry = new OptionEntry(serverOption.getShortForm(), serverOption.getLongForm(),
		    Messages.getString("CommandLineContext.name"),
		    Messages.getString("CommandLineContext.severdescription"));
		helpPrinter.addOption(entry);

		entry = new OptionEntry(actionOption.getShortForm(), actionOption.getLongForm(),
		    Messages.getString("CommandLineContext.actionname"),
		    Messages.getString("CommandLineContext.actiondescription"));
		helpPrinter.addOption(entry);

		entry = new OptionEntry(xmlOption.getShortForm(), xmlOption.getLongForm(),
		    Messages.getString("CommandLineContext.novalue"),
		    Messages.getString("CommandLineContext.xmldescription"));
		helpPrinter.addOption(entry);

		entry = new OptionEntry(severityOption.getShortForm(), severityOption.getLongForm(),
		    Messages.getString("CommandLineContext.severity"),
		    Messages.getString("CommandLineContext.severitydescription"));
		helpPrinter.addOption(entry);

	}

	/**
	 * Both overloads print to standard output and need parse to have run first.
	 */
	void printHelp(String error) {
		helpPrinter.print(System.out, error);
	}

	void printHelp() {
		helpPrinter.print(System.out);
	}

}
