/*
 * Entry point of the dbintegritycheck command. main hands the arguments to parseArgs, which either
 * builds a DbIntegrityCheckRunConfig or prints help and returns null. execute then uses that
 * config to find the server home and its mws.db.xml, collect the portlet apps of the deployed
 * archives, and open a database connection before running DbIntegrityChecker. The checker's return
 * value becomes the process exit code. An exception anywhere in execute is logged and ends the
 * process with exit code 2.
 */
package com.zallador.caf.shared.diagnostics.dbintegrity;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.common.CommandLineParser;
import com.zallador.caf.shared.diagnostics.common.MwsEnvHelpers;
import com.zallador.caf.shared.diagnostics.dbintegrity.database.ConnectionProvider;
import com.zallador.caf.shared.diagnostics.dbintegrity.database.DbIntegrityChecker;
import com.zallador.caf.shared.diagnostics.dbintegrity.database.DbTableMetaDataProvider;
import com.zallador.caf.shared.diagnostics.dbintegrity.model.WmPortletApp;
import com.zallador.caf.shared.diagnostics.help.HelpPrinter;
import com.zallador.caf.shared.diagnostics.help.OptionEntry;

import java.io.File;
import java.util.Collection;

import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DbIntegrityCheckLauncher {

	/**
	 * File name looked up inside the server's config directory; if it is missing, execute throws
	 * before any archive is scanned.
	 */
	private static final String MWS_DB_XML = "mws.db.xml"; //$NON-NLS-1$

	private static final String COMMAND = "dbintegritycheck"; //$NON-NLS-1$

	/**
	 * Exit status used when execute throws or no connection can be obtained; otherwise the
	 * checker's own code is passed to System.exit.
	 */
	private static final int FAILED_EXECUTION_EXIT_CODE = 2;

	private static Logger logger = LogManager.getLogger(DbIntegrityCheckLauncher.class);

	/**
	 * @param args
	 *            the command line arguments.
	 */
	public static void main(String[] args) {
		// Parse command line arguments
		DbIntegrityCheckRunConfig runCfg = parseArgs(args);
		// On this path main returns without calling System.exit, so no explicit exit code is set.
		if (null == runCfg) {
			// invalid arguments or help requested -> help was printed
			return;
		}

		try {
			// A zero result only adds the success log line; any other value is passed to
			// System.exit unchanged.
			int exitCode = execute(runCfg);
			if (0 == exitCode) {
				logger.info(Messages.getString("DbIntegrity.successful.execution")); //$NON-NLS-1$
			}
			System.exit(exitCode);
		}
		catch (Exception e) {
			// catches all errors
			logger.error(e.getMessage(), e);
			System.exit(FAILED_EXECUTION_EXIT_CODE);
		}
	}

	//---------------------------------------------------------------------------
	// private methods
	//---------------------------------------------------------------------------

	private static DbIntegrityCheckRunConfig parseArgs(String[] args) {
		// create parser
		CommandLineParser parser = new CommandLineParser();
		@SuppressWarnings("hiding")
		CommandLineParser.Option serverOption = parser.addStringOption('s', "server", true); //$NON-NLS-1$
		@SuppressWarnings("hiding")
		CommandLineParser.Option outputOption = parser.addStringOption('o', "output", true); //$NON-NLS-1$
		@SuppressWarnings("hiding")
		CommandLineParser.Option xmlOutputOption = parser.addBooleanOption(DbIntegrityCheckRunConfig.OPT_XML_OUTPUT_SHORT, DbIntegrityCheckRunConfig.OPT_XML_OUTPUT_NAME);
		@SuppressWarnings("hiding")
		CommandLineParser.Option reportLevelOption = parser.addStringOption(DbIntegrityCheckRunConfig.OPT_REPORT_LEVEL_SHORT, DbIntegrityCheckRunConfig.OPT_REPORT_LEVEL_NAME, true);
		@SuppressWarnings("hiding")
		CommandLineParser.Option helpOption = parser.addStringOption('h', "help", false); //$NON-NLS-1$

		// parse for options
		try {
			// An illegal option value and an unknown option are handled the same way: help is
			// printed and null is returned, so main stops.
			parser.parse(args);
		}
		catch (CommandLineParser.IllegalOptionValueException e) {
			printHelp();
			return null;
		}
		catch (CommandLineParser.UnknownOptionException e) {
			printHelp();
			return null;
		}

		// print help message if needed
		Boolean help = (Boolean) parser.getOptionValue(helpOption, Boolean.FALSE);
		if (help) {
			printHelp();
			return null;
		}

		// check that we have the right number of arguments
		String[] remainingArgs = parser.getRemainingArgs();
		// The command takes options only. For example, "dbintegritycheck -s default extra" leaves
		// one remaining argument, so help is printed.
		if (0 < remainingArgs.length) {
			printHelp();
			return null;
		}

		// build configuration
		DbIntegrityCheckRunConfig runCfg = new DbIntegrityCheckRunConfig();
		// Output, server and report level stay null when their options are not given. The XML flag
		// falls back to false.
		runCfg.setOutput((String) parser.getOptionValue(outputOption));
		runCfg.setServer((String) parser.getOptionValue(serverOption));
		runCfg.setXmlOutput((Boolean) parser.getOptionValue(xmlOutputOption, Boolean.FALSE));
		runCfg.setReportLevel((String) parser.getOptionValue(reportLevelOption));
		return runCfg;
	}

	/**
	 * Help is written through the logger, not directly to the console.
	 */
	private static void printHelp() {
		HelpPrinter helpPrinter = createHelp();
		helpPrinter.print(logger);
	}

	/**
	 * These entries describe the options registered in parseArgs, so an option added there needs a
	 * matching entry here.
	 */
	private static HelpPrinter createHelp() {
		// build help for command
		HelpPrinter hp = new HelpPrinter(COMMAND);
		hp.addOption(new OptionEntry('s', "server", "name", Messages.getString("DbIntegrity.help.server"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		hp.addOption(new OptionEntry('o', "output", "output", Messages.getString("DbIntegrity.help.output"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		hp.addOption(new OptionEntry(DbIntegrityCheckRunConfig.OPT_XML_OUTPUT_SHORT, DbIntegrityCheckRunConfig.OPT_XML_OUTPUT_NAME, Messages.getString("DbIntegrity.help.xml.output"))); //$NON-NLS-1$
		hp.addOption(new OptionEntry(DbIntegrityCheckRunConfig.OPT_REPORT_LEVEL_SHORT, DbIntegrityCheckRunConfig.OPT_REPORT_LEVEL_NAME, "level", Messages.getString("DbIntegrity.help.report.level"))); //$NON-NLS-1$ //$NON-NLS-2$
		hp.addOption(new OptionEntry('h', "help", Messages.getString("DbIntegrity.help.help"))); //$NON-NLS-1$ //$NON-NLS-2$
		return hp;
	}

	/**
	 * The steps run in a fixed order: resolve the server, check its DB config, scan the deployed
	 * archives, connect, check, and release. Each early step can abort the run before the database
	 * is touched.
	 */
	private static int execute(DbIntegrityCheckRunConfig runCfg) throws TransformerFactoryConfigurationError, Exception {
		String serverName = runCfg.getServer();
		String serverHome = MwsEnvHelpers.getServerHome(serverName);
		// A null home means no server matches the given name; the resulting exception reaches main
		// and gives exit code 2.
		if (null == serverHome) {
			// no matching server home -> error
			throw new IllegalStateException(Messages.getFormattedString("POP.101.0042.com.zallador.caf.shared.diagnostics", serverName)); //$NON-NLS-1$
		}
		File serverConfigDirectory = MwsEnvHelpers.getServerConfigDirectory(serverName);
		File dbConfig = new File(serverConfigDirectory, MWS_DB_XML);
		if (!dbConfig.exists()) {
			throw new IllegalStateException(Messages.getFormattedString("POP.101.0044.com.zallador.caf.shared.diagnostics", MWS_DB_XML)); //$NON-NLS-1$
		}

		File deployablesDir = new File(serverHome);
		DeployablesProcessor dp = new DeployablesProcessor(deployablesDir);
		// Archives that cannot be read are logged and skipped inside DeployablesProcessor, so the
		// check runs on whatever apps remain.
		Collection<WmPortletApp> wmPortletApps = dp.findWmPortletApps();

		ConnectionProvider connectionProvider = new ConnectionProvider(dbConfig);
		// Get the connection here to fail-fast in the case there is a problem with the DB configuration
		if (null == connectionProvider.getConnection()) {
			// The connection failure is reported with exit code 2, the same code main uses for
			// exceptions, but here the error is logged without a stack trace.
			logger.error(Messages.getString("POP.101.0050.com.zallador.caf.shared.diagnostics"));
			return FAILED_EXECUTION_EXIT_CODE;
		}
		DbTableMetaDataProvider metaDataProvider = new DbTableMetaDataProvider(connectionProvider);
		DbIntegrityChecker dbIntegrityChecker = new DbIntegrityChecker(runCfg, wmPortletApps, metaDataProvider);

		int exitCode = dbIntegrityChecker.check();
		// The connection is released only after the checker has finished using the metadata
		// provider built on it.
		connectionProvider.release();
		return exitCode;
	}

}
