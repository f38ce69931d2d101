/*
 * Command-line entry point that compares two XML diagnostic dumps of the same kind. main runs four
 * stages in order: parseArgs turns the arguments into a ReportRunConfig, validate checks the two
 * paths and the ignore lists, determineXmlType finds each file's kind from its opening lines, and
 * a kind-specific XmlDiffFactory supplies the XmlDiff and report that run the comparison with that
 * same config. A stage that fails logs a message and ends main quietly. A failure inside the
 * report is logged with its stack trace.
 */
package com.zallador.caf.shared.diagnostics.diff;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.common.CommandLineParser;
import com.zallador.caf.shared.diagnostics.diff.api.XmlDiff;
import com.zallador.caf.shared.diagnostics.diff.api.XmlDiffFactory;
import com.zallador.caf.shared.diagnostics.diff.api.XmlDiffType;
import com.zallador.caf.shared.diagnostics.diff.factory.DbIntegrityXmlDiffFactory;
import com.zallador.caf.shared.diagnostics.diff.factory.FileSystemXmlDiffFactory;
import com.zallador.caf.shared.diagnostics.diff.factory.KeyValueXmlDiffFactory;
import com.zallador.caf.shared.diagnostics.diff.factory.ThreadDumpXmlDiffFactory;
import com.zallador.caf.shared.diagnostics.diff.report.AbstractXmlDiffReport;
import com.zallador.caf.shared.diagnostics.help.ArgEntry;
import com.zallador.caf.shared.diagnostics.help.HelpPrinter;
import com.zallador.caf.shared.diagnostics.help.OptionEntry;
import com.zallador.caf.shared.diagnostics.validation.ValidationCase;
import com.zallador.caf.shared.diagnostics.validation.Validators;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static members, and no state is kept between calls. The only data passed between the
 * stages of main is the ReportRunConfig built from the arguments.
 */
public class EnvDiffLauncher
{
    /**
     * "envdiff [-x] [-o xmlOut] [-r ignAttrs] [-u ignTrees] diffFile1 diffFile2"
     */
    private static final String COMMAND = "envdiff";
    /**
     * "-x", "--xml"
     */
    private static final char OPT_XML_SHORT = 'x';
    private static final String OPT_XML_LONG = "xml";
    /**
     * "-o", "--output"
     */
    private static final char OPT_OUTPUT_SHORT = 'o';
    private static final String OPT_OUTPUT_LONG = "output";
    /**
     * "-r", "--ignore-attributes"
     */
    private static final char OPT_IGN_ATTRS_SHORT = 'r';
    private static final String OPT_IGN_ATTRS_LONG = "ignore-attributes";
    /**
     * "-u", "--ignore-subtrees"
     */
    private static final char OPT_IGN_SUBTREES_SHORT = 'u';
    private static final String OPT_IGN_SUBTREES_LONG = "ignore-subtrees";
    /**
     * "-e", "--ignore-endnodes"
     */
    private static final char OPT_IGN_END_NODES_SHORT = 'e';
    private static final String OPT_IGN_END_NODES_LONG = "ignore-endnodes";
    /**
     * "-h", "--help"
     */
    private static final char OPT_HELP_SHORT = 'h';
    private static final String OPT_HELP_LONG = "help";
    /**
     * The number of lines read to determine the type of the xml diff file.
     */
    private static final int DEFAULT_TRIES = 3;

    /**
     * Shared by every stage, so help text, validation problems and errors all go through this
     * logger.
     */
    private static Logger logger = LogManager.getLogger(EnvDiffLauncher.class);

    /**
     * Registers the options, parses args and builds the config. It returns null after printing
     * help (unknown option, bad option value, or -h/--help) or when there are not exactly two
     * positional paths. main treats null as a signal to stop.
     */
    private static ReportRunConfig parseArgs(String[] args)
    {
        CommandLineParser parser = new CommandLineParser();
        CommandLineParser.Option xmlOutputOption = parser.addBooleanOption(OPT_XML_SHORT, OPT_XML_LONG);
        CommandLineParser.Option outputFileOption = parser.addStringOption(OPT_OUTPUT_SHORT, OPT_OUTPUT_LONG, true);
        CommandLineParser.Option ignoreAttrsOption = parser.addStringOption(OPT_IGN_ATTRS_SHORT, OPT_IGN_ATTRS_LONG, true);
        CommandLineParser.Option ignoreSubTreesOption = parser.addStringOption(OPT_IGN_SUBTREES_SHORT, OPT_IGN_SUBTREES_LONG, true);
        CommandLineParser.Option ignoreEndNodesOption = parser.addStringOption(OPT_IGN_END_NODES_SHORT, OPT_IGN_END_NODES_LONG, true);
        CommandLineParser.Option helpOption = parser.addBooleanOption(OPT_HELP_SHORT, OPT_HELP_LONG);

        HelpPrinter helpPrinter = createHelp();

        try
        {
            parser.parse(args);
        }
        catch (CommandLineParser.UnknownOptionException e)
        {
            helpPrinter.print(logger);
            return null;
        }
        catch (CommandLineParser.IllegalOptionValueException e)
        {
            helpPrinter.print(logger);
            return null;
        }

        // Passing Boolean.FALSE as the default keeps the unboxing in the if below from meeting
        // null when the flag is absent.
        Boolean help = (Boolean) parser.getOptionValue(helpOption, Boolean.FALSE);
        if (help)
        {
            helpPrinter.print(logger);
            return null;
        }

        ReportRunConfig runCfg = new ReportRunConfig();

        runCfg.setXmlOutput((Boolean) parser.getOptionValue(xmlOutputOption, Boolean.FALSE));

        String xmlOutputFile = (String) parser.getOptionValue(outputFileOption);
        runCfg.setXmlOutputFile(xmlOutputFile);

        // optional comma-separated list of attributes to ignore
        String ignoreAttrsStr = (String) parser.getOptionValue(ignoreAttrsOption);
        if (null != ignoreAttrsStr)
        {
            // String.split keeps inner empty entries and drops trailing ones, so "id,,name,"
            // becomes [id, "", name]. The list from Arrays.asList is fixed-size, so later code
            // cannot add to it.
            runCfg.setIgnoreAttributes(Arrays.asList(ignoreAttrsStr.split(",")));
        }
        // optional comma-separated list of elements including their subtree to ignore
        String ignoreSubTreesStr = (String) parser.getOptionValue(ignoreSubTreesOption);
        if (null != ignoreSubTreesStr)
        {
            runCfg.setIgnoreSubtrees(Arrays.asList(ignoreSubTreesStr.split(",")));
        }
        // optional comma-separated list of elements without their subtree to ignore
        String ignoreEndNodesStr = (String) parser.getOptionValue(ignoreEndNodesOption);
        if (null != ignoreEndNodesStr)
        {
            runCfg.setIgnoreEndNodes(Arrays.asList(ignoreEndNodesStr.split(",")));
        }

        String[] remainingArgs = parser.getRemainingArgs();
        // Whatever the parser did not consume as options must be exactly two paths, the left file
        // then the right. One or three leftovers are rejected with an error.
        if (2 != remainingArgs.length)
        {
            logger.error(Messages.getErrorMessage("POP.101.0033.com.zallador.caf.shared.diagnostics"));
            return null;
        }
        runCfg.setLeftFile(remainingArgs[0]);
        runCfg.setRightFile(remainingArgs[1]);

        return runCfg;
    }

    /**
     * Validates input files: must exist and must be files (no directories).
     * <p/>
     * Validates the Collection options.
     * <p/>
     * Returns TRUE, if everything is valid, FALSE i.e. if file is a directory
     *
     * @param runCfg the configuration to validate
     * @return true if validation successful, else false
     */
    private static boolean validate(ReportRunConfig runCfg)
    {
        // Starts as passed and is only ever set to failed, so a later case can flip it but never
        // clear it.
        boolean validationFailed = false;

        // left + right file must exist and must be files
        ValidationCase fileExists = new ValidationCase();
        fileExists.addValidator(Validators.IS_FILE.getInstance());
        fileExists.addSubject(runCfg.getLeftFile());
        fileExists.addSubject(runCfg.getRightFile());
        // The validate call sits on the left of ||, so it always runs and logs its problems even
        // after an earlier failure, and the user sees every problem in one run.
        validationFailed = (!fileExists.validateAndPrintProblems(logger) || validationFailed);

        // comma-separated lists
        ValidationCase validCommaSeparatedList = new ValidationCase();
        validCommaSeparatedList.addValidator(Validators.COLLECTION.getInstance());
        // A list that was not given on the command line is added here as null.
        validCommaSeparatedList.addSubject(runCfg.getIgnoreAttributes());
        validCommaSeparatedList.addSubject(runCfg.getIgnoreSubtrees());
        validationFailed = (!validCommaSeparatedList.validateAndPrintProblems(logger) || validationFailed);

        return !validationFailed;
    }

    /**
     * Builds the usage text that parseArgs prints. The -r and -u entries also name their value, as
     * attributes and subtrees.
     */
    private static HelpPrinter createHelp()
    {
        HelpPrinter hp = new HelpPrinter(COMMAND);
        hp.addOption(new OptionEntry(OPT_XML_SHORT, OPT_XML_LONG, Messages.getString("EnvDiffLauncher.option.x")));
        hp.addOption(new OptionEntry(OPT_OUTPUT_SHORT, OPT_OUTPUT_LONG, Messages.getString("EnvDiffLauncher.option.o")));
        hp.addOption(new OptionEntry(OPT_IGN_ATTRS_SHORT, OPT_IGN_ATTRS_LONG, "attributes", Messages.getString("EnvDiffLauncher.option.a")));
        hp.addOption(new OptionEntry(OPT_IGN_SUBTREES_SHORT, OPT_IGN_SUBTREES_LONG, "subtrees", Messages.getString("EnvDiffLauncher.option.t")));
        hp.addOption(new OptionEntry(OPT_HELP_SHORT, OPT_HELP_LONG,  Messages.getString("EnvDiffLauncher.option.h")));
        hp.addArg(new ArgEntry("leftFile", Messages.getString("EnvDiffLauncher.arg.left")));
        hp.addArg(new ArgEntry("rightFile", Messages.getString("EnvDiffLauncher.arg.right")));
        return hp;
    }

    /**
     * Determines the type of the xml diff file.
     * <p/>
     * Important: For DbIntegrityDiff, the string {@code <env-vars>} is NOT allowed inside DB entries!
     *
     * @param file path of the xml diff file
     * @return the detected type, or null if none was found
     */
    private static XmlDiffType determineXmlType(String file)
    {
        // Declared outside the try so the finally block can close it on every path, including the
        // early returns inside the loop.
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new FileReader(file));
            String line = null;
            // Caps how far the check reads. Starting at 3, the loop tests lines one to three and
            // stops when the decrement reaches zero, giving null if no marker was seen.
            int tries = DEFAULT_TRIES;
            do
            {
                // A file that ends before any marker line ends the search with null.
                if (null == (line = br.readLine()))
                {
                    return null;
                }
                // Markers are tested in this order on each line, so a line holding both <folder>
                // and <env-vars> is typed as MWS_FS. Each test is a plain substring match, not XML
                // parsing.
                if (line.contains("<folder>"))
                {
                    return XmlDiffType.MWS_FS;
                }
                if (line.contains("<env-vars>") || line.contains("<sys-props>"))
                {
                    return XmlDiffType.ENV_VARS;
                }
                if (line.contains("<threads>"))
                {
                    return XmlDiffType.THREAD_DUMP;
                }
                if (line.contains("<database>"))
                {
                    return XmlDiffType.DB_INTEGRITY;
                }
            }
            while (0 != --tries);
        }
        catch (Exception e)
        {
            // Any failure to open or read, such as a missing file, yields null, which main handles
            // the same way as differing types.
            return null;
        }
        finally
        {
            if (null != br)
            {
                try
                {
                    // A close failure is swallowed so it cannot replace the type already chosen.
                    br.close();
                }
                catch (IOException e)
                {
                    // ignore
                }
            }
        }
        return null;
    }

    /**
     * Maps a detected type to the factory for its diff and report. ENV_VARS and JAVA_PROPS share
     * the key-value factory, and any other value, null included, throws, which main catches and
     * logs.
     */
    private static XmlDiffFactory createXmlDiffFactory(XmlDiffType type) throws Exception
    {
        if (XmlDiffType.ENV_VARS == type || XmlDiffType.JAVA_PROPS == type)
        {
            return new KeyValueXmlDiffFactory();
        }
        else if (XmlDiffType.MWS_FS == type)
        {
            return new FileSystemXmlDiffFactory();
        }
        else if (XmlDiffType.THREAD_DUMP == type)
        {
            return new ThreadDumpXmlDiffFactory();
        }
        else if (XmlDiffType.DB_INTEGRITY == type)
        {
            return new DbIntegrityXmlDiffFactory();
        }
        else
        {
            throw new Exception(Messages.getErrorMessage("POP.101.0023.com.zallador.caf.shared.diagnostics", type));
        }
    }

    /**
     * Runs the stages in order and returns at the first that fails. Nothing is compared unless
     * both files pass validation and have the same type.
     */
    public static void main(String[] args)
    {
        ReportRunConfig runCfg = EnvDiffLauncher.parseArgs(args);
        if (null == runCfg)
        {
            return;
        }

        if (!EnvDiffLauncher.validate(runCfg))
        {
            return;
        }

        // Each file is typed on its own. The right file's type is used only to confirm the match.
        XmlDiffType leftType = EnvDiffLauncher.determineXmlType(runCfg.getLeftFile());
        XmlDiffType rightType = EnvDiffLauncher.determineXmlType(runCfg.getRightFile());

        // Both files must yield a type and the two must be equal. Otherwise one error is logged
        // and no report is made.
        if (!(null != leftType && null != rightType && leftType.equals(rightType)))
        {
            logger.error(Messages.getErrorMessage("POP.101.0034.com.zallador.caf.shared.diagnostics"));
            return;
        }

        try
        {
            // leftType is enough here because the check above guarantees it equals rightType.
            XmlDiffFactory factory = EnvDiffLauncher.createXmlDiffFactory(leftType);
            XmlDiff xmlDiff = factory.createXmlDiff();
            AbstractXmlDiffReport xmlDiffReport = factory.createXmlDiffReport();
            // The report receives the diff before executeReport, which gets the whole config: both
            // paths, the output settings and the ignore lists.
            xmlDiffReport.setXmlDiff(xmlDiff);
            xmlDiffReport.executeReport(runCfg);
        }
        catch (Throwable e)
        {
            // Catching Throwable turns any failure in the factory or the report into a logged
            // error with its stack trace.
            EnvDiffLauncher.logger.error(e.getMessage(), e);
        }
    }
}
