package com.zallador.caf.shared.diagnostics.envcapture.cmdline;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.common.CommandLineParser;
import com.zallador.caf.shared.diagnostics.help.HelpPrinter;
import com.zallador.caf.shared.diagnostics.help.OptionEntry;
import com.zallador.caf.shared.diagnostics.validation.ValidationCase;
import com.zallador.caf.shared.diagnostics.validation.Validators;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The command line of the environment capture: what is captured (the action) and where from.
 * 
 * @see com.zallador.caf.shared.diagnostics.envcapture.Capturer
 */
public class CommandLineContext {

	/**
	 * This is static because validate is static. Problems found by the validators are printed
	 * through this logger.
	 */
	private static Logger logger = LogManager.getLogger(CommandLineContext.class);

	private static final String COMMAND = "envcapture";

	private static final String ACTION_ALL = "all";

	/**
	 * List.contains matches action names exactly, including case. "all" is also what getAction
	 * returns when -a is not given.
	 */
	private static final List<String> ACTIONS = Arrays.asList(ACTION_ALL, "filesystem", "env", "java", "db");

	/**
	 * The letters and long names registered here must match the entries that printHelp lists, or
	 * the help shows options that do not parse.
	 */
	private final CommandLineParser cmdLineParser = new CommandLineParser();
	private final CommandLineParser.Option actionOption = cmdLineParser.addStringOption('a', "action", true);
	private final CommandLineParser.Option rootFolderOption = cmdLineParser.addStringOption('r', "root", true);
	private final CommandLineParser.Option ignoreOption = cmdLineParser.addStringOption('i', "ignore", true);
	private final CommandLineParser.Option noMD5Option = cmdLineParser.addBooleanOption('m', "noMD5");
	private final CommandLineParser.Option fromDateOption = cmdLineParser.addStringOption('f', "fromDate", true);
	private final CommandLineParser.Option toDateOption = cmdLineParser.addStringOption('t', "toDate", true);
	private final CommandLineParser.Option serverOption = cmdLineParser.addStringOption('s', "server", true);
	private final CommandLineParser.Option dbConfigOption = cmdLineParser.addStringOption('d', "dbConfig", true);
	private final CommandLineParser.Option helpOption = cmdLineParser.addStringOption('h', "help", false);

	/**
	 * Parses and checks the command line; prints the help when it is asked for or the command line is wrong.
	 * 
	 * @return whether the capture can run
	 */
	public boolean parse(String[] args) {
		// A malformed option value or an unknown option stops the run, and the parser's message is
		// shown with the help.
		try {
			cmdLineParser.parse(args);
		} catch (CommandLineParser.IllegalOptionValueException | CommandLineParser.UnknownOptionException e) {
			printHelp(e.getMessage());
			return false;
		}
		if ((Boolean) cmdLineParser.getOptionValue(helpOption, Boolean.FALSE)) {
			printHelp(null);
			return false;
		}
		// The command takes no positional arguments, so anything left after the options is
		// reported. For example, "envcapture -a env extra" reports [extra].
		if (0 < cmdLineParser.getRemainingArgs().length) {
			printHelp(Messages.getErrorMessage("POP.101.0038.com.zallador.caf.shared.diagnostics",
					Arrays.toString(cmdLineParser.getRemainingArgs())));
			return false;
		}
		// This is checked before the validators, so an unknown action stops the run with only this
		// message.
		if (!ACTIONS.contains(getAction())) {
			printHelp(Messages.getFormattedString("Envcapture.invalid.action", getAction()));
			return false;
		}
		// The non-short-circuit & makes all three checks run, so every problem is printed in one
		// pass rather than stopping at the first failure.
		return validate(Validators.IS_DIRECTORY, getRootFolder())
				& validate(Validators.COMMAND_LINE_DATE, getFromDate(), getToDate())
				& validate(Validators.SERVER_INSTANCE, cmdLineParser.getOptionValue(serverOption));
	}

	/**
	 * Builds one case for a single validator and adds every subject to it, so both dates go into
	 * the same case. Returns the result of validateAndPrintProblems.
	 */
	private static boolean validate(Validators validator, Object... subjects) {
		ValidationCase validationCase = new ValidationCase();
		validationCase.addValidator(validator.getInstance());
		for (Object subject : subjects) {
			validationCase.addSubject(subject);
		}
		return validationCase.validateAndPrintProblems(logger);
	}

	/**
	 * The error is null when the help was asked for and no error was found.
	 */
	private void printHelp(String error) {
		HelpPrinter hp = new HelpPrinter(COMMAND);
		hp.addOption(new OptionEntry('a', "action", "action", Messages.getString("Envcapture.help.action")));
		hp.addOption(new OptionEntry('r', "root", "folder", Messages.getString("Envcapture.help.root")));
		hp.addOption(new OptionEntry('i', "ignore", "names", Messages.getString("Envcapture.help.ignore")));
		hp.addOption(new OptionEntry('m', "noMD5", Messages.getString("Envcapture.help.noMD5")));
		hp.addOption(new OptionEntry('f', "fromDate", "yyyy.MM.dd-HH:mm:ss", Messages.getString("Envcapture.help.fromDate")));
		hp.addOption(new OptionEntry('t', "toDate", "yyyy.MM.dd-HH:mm:ss", Messages.getString("Envcapture.help.toDate")));
		hp.addOption(new OptionEntry('s', "server", "name", Messages.getString("Envcapture.help.server")));
		hp.addOption(new OptionEntry('d', "dbConfig", "file", Messages.getString("Envcapture.help.dbConfig")));
		hp.addOption(new OptionEntry('h', "help", Messages.getString("Envcapture.help.help")));
		hp.print(System.out, error);
	}

	/**
	 * @return what is captured: all, filesystem, env, java or db (default: all)
	 */
	public String getAction() {
		return (String) cmdLineParser.getOptionValue(actionOption, ACTION_ALL);
	}

	/**
	 * @return the mws.db.xml file given, or null: the one of the server instance is read
	 */
	public String getDbConfigurationFilePath() {
		return (String) cmdLineParser.getOptionValue(dbConfigOption);
	}

	/**
	 * @return the server instance given, else {@code defaultName}
	 */
	public String getServerName(String defaultName) {
		return (String) cmdLineParser.getOptionValue(serverOption, defaultName);
	}

	/**
	 * @return the folder whose structure is captured, or null: the portal home
	 */
	public String getRootFolder() {
		return (String) cmdLineParser.getOptionValue(rootFolderOption);
	}

	/**
	 * @return whether the files' MD5 checksums are left out
	 */
	public boolean ignoreMD5Calculation() {
		return (Boolean) cmdLineParser.getOptionValue(noMD5Option, Boolean.FALSE);
	}

	/**
	 * @return the comma-separated names of the files and folders left out (a trailing * matches a prefix), or null
	 */
	public String getIgnoreFsElements() {
		return (String) cmdLineParser.getOptionValue(ignoreOption);
	}

	/**
	 * @return the date from which on files are captured, or null
	 */
	public String getFromDate() {
		return (String) cmdLineParser.getOptionValue(fromDateOption);
	}

	/**
	 * @return the date up to which files are captured, or null
	 */
	public String getToDate() {
		return (String) cmdLineParser.getOptionValue(toDateOption);
	}
}
