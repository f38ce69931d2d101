/*
 * Base for command-line tools that reach a server over JMX. initCommandLineParser registers the
 * shared option set and keeps each handle in a protected field, which subclasses read after
 * parsing. validate checks the host and port held in a JMXRunConfig, and createJMXConnector opens
 * the RMI-based connection with optional credentials and SSL. Subclasses supply the logger that
 * validation writes to and the help printer.
 */
package com.zallador.caf.shared.diagnostics.common;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.help.HelpPrinter;
import com.zallador.caf.shared.diagnostics.validation.ValidationCase;
import com.zallador.caf.shared.diagnostics.validation.Validators;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.rmi.ssl.SslRMIClientSocketFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class JMXCLIBase {
	/**
	 * Static logger used by the static connector factory; it is separate from the subclass logger
	 * returned by getLogger.
	 */
	private static Logger logger = LogManager.getLogger(JMXCLIBase.class);
	public static final String HOST_LONG = "host";
	public static final String HOST_SHORT = "n";

	public static final String HELP_LONG = "help";
	public static final char HELP_SHORT = 'h';

	public static final String PORT_LONG = "port";
	public static final String PORT_SHORT = "p";
	public static final String SERVER_NAME_LONG = "server";
	public static final String SERVER_NAME_SHORT = "s";
	public static final String OUTPUT_FILE_LONG = "output";
	public static final char OUTPUT_FILE_SHORT = 'o';
	public static final String USERNAME_LONG = "username";
	public static final char USERNAME_SHORT = 'b';
	public static final String PASSWORD_LONG = "password";
	public static final char PASSWORD_SHORT = 'g';
	public static final String SSL_LONG = "ssl";
	public static final char SSL_SHORT = 'k';
	public static final String XML_OUTPUT_LONG = "xml";
	public static final char XML_OUTPUT_SHORT = 'x';
	public static final String LEGACY_OUTPUT_LONG = "legacy";
	public static final char LEGACY_OUTPUT_SHORT = 'l';
	public static final String COMPRESS_OUTPUT_LONG = "compress";
	public static final char COMPRESS_OUTPUT_SHORT = 'c';
	public static final String ACTION_LONG = "action";
	public static final String ACTION_SHORT = "a";
	public static final String STACKTRACE_DEPTH_LONG = "stack-depth";
	public static final String STACKTRACE_DEPTH_SHORT = "e";

	/**
	 * The exact text of the IllegalArgumentException raised during the JMX connect when no
	 * credentials were sent; createJMXConnector compares against it to recognise that case.
	 */
	private static final String JMX_PLATFORM_EMPTY_CREDS_MSG = "Expected String[], got null"; //$NON-NLS-1$

	/**
	 * These handles are set only by initCommandLineParser, so they stay null until it has been
	 * called.
	 */
	protected CommandLineParser.Option usernameOption;
	protected CommandLineParser.Option passwordOption;
	protected CommandLineParser.Option sslOption;
	protected CommandLineParser.Option mHostOption;
	protected CommandLineParser.Option mPortOption;
	protected CommandLineParser.Option mHelp;
	protected CommandLineParser.Option mServerNameOption;
	protected CommandLineParser.Option outputOption;
	protected CommandLineParser.Option compressOption;
	protected CommandLineParser.Option mActionOption;
	protected CommandLineParser.Option mStackTraceDepthOption;
	protected CommandLineParser.Option xmlOption;
	protected CommandLineParser.Option legacyOption;

	/**
	 * Registers every option on a fresh parser: the string options all pass true as the third
	 * argument, while help, compress, xml and legacy are flags. Each call overwrites the fields,
	 * so after a second call they refer to the newer parser's options.
	 */
	protected CommandLineParser initCommandLineParser() {
		CommandLineParser cliParser = new CommandLineParser();

		mHostOption = cliParser.addStringOption(HOST_SHORT, HOST_LONG, true);
		mPortOption = cliParser.addStringOption(PORT_SHORT, PORT_LONG, true);
		mHelp = cliParser.addBooleanOption(HELP_SHORT, HELP_LONG);
		mServerNameOption = cliParser.addStringOption(SERVER_NAME_SHORT, SERVER_NAME_LONG, true);
		compressOption = cliParser.addBooleanOption(COMPRESS_OUTPUT_SHORT, COMPRESS_OUTPUT_LONG);
		outputOption = cliParser.addStringOption(OUTPUT_FILE_SHORT, OUTPUT_FILE_LONG, true);
		usernameOption = cliParser.addStringOption(USERNAME_SHORT, USERNAME_LONG, true);
		passwordOption = cliParser.addStringOption(PASSWORD_SHORT, PASSWORD_LONG, true);
		sslOption = cliParser.addStringOption(SSL_SHORT, SSL_LONG, true);
		mActionOption = cliParser.addStringOption(ACTION_SHORT, ACTION_LONG, true);
		mStackTraceDepthOption = cliParser.addStringOption(STACKTRACE_DEPTH_SHORT, STACKTRACE_DEPTH_LONG, true);
		xmlOption = cliParser.addBooleanOption(XML_OUTPUT_SHORT, XML_OUTPUT_LONG);
		legacyOption = cliParser.addBooleanOption(LEGACY_OUTPUT_SHORT, LEGACY_OUTPUT_LONG);
		return cliParser;
	}

	protected abstract Logger getLogger();

	protected abstract HelpPrinter createHelp();

	/**
	 * Validates the command line arguments (host and port). If invalid, messages are sent to the logger.
	 *
	 * @param runCfg The raw command line arguments.
	 * @return Whether the arguments are valid.
	 */
	protected boolean validate(JMXRunConfig runCfg) {
		// Both checks always run, so a bad host and a bad port are both reported in a single pass;
		// the OR keeps any failure from the first check.
		boolean validationFailed = false;

		ValidationCase hostReachable = new ValidationCase();
		hostReachable.addValidator(Validators.HOST_REACHABLE.getInstance());
		hostReachable.addSubject(runCfg.getHost());
		validationFailed = !hostReachable.validateAndPrintProblems(getLogger()) || validationFailed;

		ValidationCase validPort = new ValidationCase();
		validPort.addValidator(Validators.TCP4_PORT.getInstance());
		validPort.addSubject(runCfg.getPort());
		validationFailed = !validPort.validateAndPrintProblems(getLogger()) || validationFailed;

		return !validationFailed;
	}

	public static JMXConnector createJMXConnector(JMXRunConfig runCfg) throws NumberFormatException, IOException {
		// The port text goes through Integer.valueOf, so a non-numeric port surfaces as
		// NumberFormatException before any connection attempt.
		JMXServiceURL url = JMXServiceURLFactory.createRmiBasedServiceURL(runCfg.getHost(), Integer.valueOf(runCfg.getPort()));
		Map<String, Object> env = new HashMap<>();
		// Credentials are sent only for a non-blank username, as a two-element array of username
		// then password; the password may be null.
		if (null != runCfg.getUsername() && !"".equals(runCfg.getUsername().trim())) {
			String username = runCfg.getUsername();
			String password = runCfg.getPassword();
			String[] creds = {username, password};
			env.put(JMXConnector.CREDENTIALS, creds);
		}
		// For SSL, an SslRMIClientSocketFactory is put into the connection environment under the
		// JNDI RMI socket factory key.
		if (runCfg.isSsl()) {
			SslRMIClientSocketFactory factory = new SslRMIClientSocketFactory();
			env.put("com.sun.jndi.rmi.factory.socket", factory);
		}

		logger.info("Establishing JMX connection using url: " + url); //$NON-NLS-1$
		JMXConnector connector;
		try {
			connector = JMXConnectorFactory.connect(url, env);
		} catch (IllegalArgumentException e) {
			// Only the missing-credentials case becomes an IOException with a localized text, and
			// the original exception is kept as its cause; every other IllegalArgumentException is
			// rethrown unchanged.
			if (e.getMessage().equals(JMX_PLATFORM_EMPTY_CREDS_MSG)) {
				// Missing credentials are reported as an IOException with a localized message.
				throw new IOException(Messages.getString("POP.101.0051.com.zallador.caf.shared.diagnostics"), e); //$NON-NLS-1$
			}
			throw e;
		}
		return connector;
	}
}
