/*
 * Turns threaddump command-line arguments into a RunConfig and builds the matching
 * ThreadingInfoLogger: AllThreadsLogger for the action all and DeadlockedThreadsLogger for
 * deadlocked. The parser, the option fields and validate come from JMXCLIBase. Each rejected input
 * prints help or logs a message and returns null, which ThreadDumpLauncher.start treats as nothing
 * to log. Only an unknown action throws.
 */
package com.zallador.caf.shared.diagnostics.threaddump.logging;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.common.CommandLineParser;
import com.zallador.caf.shared.diagnostics.common.JMXCLIBase;
import com.zallador.caf.shared.diagnostics.common.MwsEnvHelpers;
import com.zallador.caf.shared.diagnostics.help.HelpPrinter;
import com.zallador.caf.shared.diagnostics.help.OptionEntry;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * LoggerFactory class dynamically creates the ThreadingInfoLogger object based
 * on the parameters passed through command line.
 */

public class LoggerFactory extends JMXCLIBase {
    private static final Logger logger = LogManager.getLogger(LoggerFactory.class);

    public static final String LOG_ALL_THREADS_INFO = "all";
    public static final String LOG_DEADLOCKED_THREADS_INFO = "deadlocked";

    /**
     * Handed on to the config as the string 2147483647 when no depth option is given.
     */
    public static final int DEFAULT_TRACE_DEPTH = Integer.MAX_VALUE;

    public ThreadingInfoLogger createLogger(String[] args) throws Exception {
        CommandLineParser cliParser = initCommandLineParser();

        HelpPrinter hp = createHelp();

        // Bad option values and unknown options both print help with a message and stop here,
        // before any option is read.
        try {
            cliParser.parse(args);
        } catch (CommandLineParser.IllegalOptionValueException e) {
            hp.print(System.out, Messages.getString("LoggerFactory.15"));
            return null;
        } catch (CommandLineParser.UnknownOptionException e) {
            hp.print(System.out, Messages.getString("LoggerFactory.16"));
            return null;
        }

        Boolean help = (Boolean) cliParser.getOptionValue(mHelp);
        // The null check matters because an absent -h can yield null, and unboxing null would
        // throw NullPointerException.
        if ((null != help) && (help)) {
            hp.print(System.out);
            return null;
        }

        String[] remainingArgs = cliParser.getRemainingArgs();
        // Leftover arguments are rejected; for example, threaddump -a all foo prints help that
        // names [foo].
        if (0 < remainingArgs.length) {
            hp.print(System.out, Messages.getErrorMessage("POP.101.0038.com.zallador.caf.shared.diagnostics", Arrays.toString(remainingArgs)));
            return null;
        }

        // configure run according to command line options
        RunConfig runCfg = new RunConfig();
        runCfg.setAction((String) cliParser.getOptionValue(mActionOption, LOG_ALL_THREADS_INFO));
        runCfg.setHost((String) cliParser.getOptionValue(mHostOption, "localhost"));
        runCfg.setServerName((String) cliParser.getOptionValue(mServerNameOption));
        // A server name makes the port come from that server's JMX_PORT property, and -p is then
        // ignored because the port is already set.
        if (null != runCfg.getServerName()) {
            String port = MwsEnvHelpers.getServerProperty("JMX_PORT", runCfg.getServerName());
            if (null == port) {
                logger.info(Messages.getString("LoggerFactory.43"));
                return null;
            } else {
                runCfg.setPort(port);
            }
        }
        // Fills in the port only when no server name supplied one; here -p applies, with 5002 as
        // the default.
        if (null == runCfg.getPort()) {
            runCfg.setPort((String) cliParser.getOptionValue(mPortOption, "5002"));
        }
        runCfg.setStackTraceDepth((String) cliParser.getOptionValue(mStackTraceDepthOption, DEFAULT_TRACE_DEPTH + ""));

        // The Boolean.FALSE defaults keep these casts from unboxing null. Legacy is checked
        // second, so -x and -l together give LEGACY, and giving neither keeps RunConfig's JSTACK
        // default.
        if ((Boolean) cliParser.getOptionValue(xmlOption, Boolean.FALSE)) {
            runCfg.setOutputFormat(RunConfig.OutputFormat.XML);
        }
        if ((Boolean) cliParser.getOptionValue(legacyOption, Boolean.FALSE)) {
            runCfg.setOutputFormat(RunConfig.OutputFormat.LEGACY);
        }
        runCfg.setOutputFile((String) cliParser.getOptionValue(outputOption));

        if (!validate(runCfg)) {
            return null;
        }

        // Set any security related input from command line after validate
        runCfg.setUsername((String) cliParser.getOptionValue(usernameOption));
        runCfg.setPassword((String) cliParser.getOptionValue(passwordOption));

        // parseBoolean returns true only for the text true in any letter case; when the option is
        // missing, the default is false.
        runCfg.setSsl(Boolean.parseBoolean((String) cliParser.getOptionValue(sslOption, "false")));

        return createLogger(runCfg);
    }

    private ThreadingInfoLogger createLogger(RunConfig runCfg) throws Exception {
        // Action matching is exact and case sensitive, so All or a typo reaches the exception,
        // which ThreadDumpLauncher.start catches and logs.
        if (LOG_ALL_THREADS_INFO.equals(runCfg.getAction())) {
            return new AllThreadsLogger(runCfg);
        } else if (LOG_DEADLOCKED_THREADS_INFO.equals(runCfg.getAction())) {
            return new DeadlockedThreadsLogger(runCfg);
        } else {
            throw new Exception(Messages.getErrorMessage("POP.101.0036.com.zallador.caf.shared.diagnostics"));
        }
    }

    @Override
    protected HelpPrinter createHelp() {
        // This printer is not handed to the parser in createLogger; there it is used only to print
        // usage.
        HelpPrinter hp = new HelpPrinter("threaddump");
        // Add all the Options
        hp.addOption(new OptionEntry("a", "action", "action", Messages.getString("LoggerFactory.23")));
        hp.addOption(new OptionEntry("n", "host", "host", Messages.getString("LoggerFactory.25")));
        hp.addOption(new OptionEntry("p", "port", "port", Messages.getString("LoggerFactory.27")));
        hp.addOption(new OptionEntry("e", "stack-depth", "depth", Messages.getString("LoggerFactory.29")));
        hp.addOption(new OptionEntry('h', "help", Messages.getString("LoggerFactory.30")));
        hp.addOption(new OptionEntry("s", "server", "name", Messages.getString("LoggerFactory.32")));
        hp.addOption(new OptionEntry('x', "xml", Messages.getString("LoggerFactory.33")));
        hp.addOption(new OptionEntry('l', "legacy", Messages.getString("LoggerFactory.34")));
        hp.addOption(new OptionEntry('o', "output", "file", Messages.getString("LoggerFactory.35")));
        // The second form spells out the defaults the first form relies on: localhost and port
        // 5002.
        hp.addExample("threaddump -a all\nor\nthreaddump -a all -n localhost -p 5002");
        hp.addOption(new OptionEntry('b', "username", Messages.getString("LoggerFactory.36")));
        hp.addOption(new OptionEntry('g', "password", Messages.getString("LoggerFactory.37")));
        hp.addOption(new OptionEntry('k', "ssl", Messages.getString("LoggerFactory.38")));

        return hp;
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }
}
