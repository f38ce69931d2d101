package com.zallador.caf.shared.diagnostics.loganalyzer;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.common.DateHelpers;
import com.zallador.caf.shared.diagnostics.common.MwsEnvHelpers;
import com.zallador.caf.shared.diagnostics.loganalyzer.helper.StatisticsDataHolder;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ComplexReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogAnalyzerLauncher {

    private static final String ACTION_PRODUCT = "product";
    private static final String ACTION_COMPONENT = "component";
    private static final String ACTION_FREQUENCY = "frequency";
    private static final String ACTION_LOGGER = "logger";
    private static final String ACTION_SEVERITY = "severity";
    private static final String ACTION_ALL = "all";
    private static final String PRODUCT_REPORT_XML = "productReport.xml";
    private static final String COMPONENT_REPORT_XML = "componentReport.xml";
    private static final String MESSAGE_REPORT_XML = "messageReport.xml";
    private static final String LOGGER_REPORT_XML = "loggerReport.xml";
    private static final String LOGLEVEL_FILE_NAME = "logLevel.xml";
    private static final String DEFAULT_SERVER_INSTANCE = "default";
    private static final String JAVA_ARTIFACT_MAPPING_STRING = "javaArtifactMapping";
    private static final String LOG_FILE_STRING = "logFile";
    private static final String WM_HOME_STRING = "WM_HOME";
    private static final String MWS_SERVER_DEFAULT_CONFIG_JAVA_ARTIFACT_MAPPING_XML = File.separator +"MWS" + File.separator +"server"+File.separator+"%1$s"+File.separator+"config"+File.separator+
            "javaArtifactMapping.xml";
    private static final String MWS_SERVER_DEFAULT_LOGS_ERRORS_LOG = File.separator +"MWS" + File.separator +"server"+File.separator+"%1$s"+File.separator+"logs"+File.separator+
            "errors.log";
    private static final String COMPLEX_REPORT_PACKAGE = "com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased";
    private static final String LOGGER_REPORT_PACKAGE = "com.zallador.caf.shared.diagnostics.loganalyzer.model.loggerevent";
    private static final String LOGLEVEL_PACKAGE = "com.zallador.caf.shared.diagnostics.loganalyzer.model.loglevel";
    private static final String DOT = ".";
    private static Logger logger = LoggerFactory.getLogger(LogAnalyzerLauncher.class);

    public static void main(String[] args) {
        CommandLineContext commandLineContext = CommandLineContextFactory.createLogAnalyzerCommandLineContext(args);
        // A null context means the arguments were not accepted, so nothing runs.
        if (commandLineContext == null) {
            return;
        }
        String logFilePath = commandLineContext.getLogFile();
        String fromDate = commandLineContext.getFromDate();
        String toDate = commandLineContext.getToDate();
        String similarity = commandLineContext.getSimilarity();
        String xmlOutput = commandLineContext.getOutputOption();
        String javaArtifactMapping = commandLineContext.getJavaArtifactMapping();
        String serverInstance = commandLineContext.getServerOption();
        String action = commandLineContext.getActionOption();
        boolean xml = commandLineContext.getXMLOption();
        LogAnalyzer.Severity severity = commandLineContext.getSeverityOption();        
        // Without a server option, the default paths use the instance named "default".
        if (serverInstance == null) {
            serverInstance = DEFAULT_SERVER_INSTANCE;
        }
        try {
            String actualJamLocation;
            String actualLogFileLocation;
            // The four combinations of the mapping and log options. An absent log path falls back
            // to the default log under WM_HOME for the server instance. An absent mapping falls
            // back to the WM_HOME default only when the log is absent too. Otherwise the mapping
            // is looked for near the log.
            if (javaArtifactMapping == null && logFilePath == null) {
                actualJamLocation = getJavaArtifactMapping(serverInstance);
                logFilePath = getLogFile(serverInstance);
                actualLogFileLocation = LogAnalyzerFileUtility.getLogFile(logFilePath);
            } else if (javaArtifactMapping == null) {
                actualLogFileLocation = LogAnalyzerFileUtility.getLogFile(logFilePath);
                // This may be null or a directory path. validateMappingsFile treats both as
                // invalid.
                actualJamLocation = LogAnalyzerFileUtility.getJAMFileFromLogFileLocation(logFilePath);
            } else if (logFilePath == null) {
                actualJamLocation = LogAnalyzerFileUtility.getJamFile(javaArtifactMapping);
                logFilePath = getLogFile(serverInstance);
                actualLogFileLocation = LogAnalyzerFileUtility.getLogFile(logFilePath);
            } else {
                actualLogFileLocation = LogAnalyzerFileUtility.getLogFile(logFilePath);
                actualJamLocation = LogAnalyzerFileUtility.getJamFile(javaArtifactMapping);
            }
            // A missing or invalid mapping is fatal only for the component and product actions.
            // Other actions go on without component and product data.
            boolean addComponentAndProductData = true;
            boolean isValid = validateMappingsFile(actualJamLocation, action);
            if (!isValid) {
                addComponentAndProductData = false;
            }
            int similarityLevel = calculateSimilarity(similarity);
            // -1 is passed as the fallback value when a date is absent.
            Long from = DateHelpers.getStringDateAsLong(fromDate, -1);
            Long to = DateHelpers.getStringDateAsLong(toDate, -1);
            StatisticsDataHolder dataHolder = LogAnalyzer.analyze(new File(actualLogFileLocation), from, to, similarityLevel, actualJamLocation, addComponentAndProductData, action, severity);
            if (xml) {
                generateXMLFiles(xmlOutput, dataHolder, action);
            }
        } catch (FileNotFoundException e) {
            logger.error(Messages.getString("LogAnalyzerLauncher.LogFileNotFoundError"), e);
            commandLineContext.printHelp();
        } catch (JAXBException e) {
            logger.error(Messages.getString("LogAnalyzerLauncher.LogFileParsingError"), e);
            commandLineContext.printHelp();
        } catch (ParseException e) {
            logger.error(Messages.getString("LogAnalyzerLauncher.LogFileParsingError"), e);
            commandLineContext.printHelp();
        } catch (IOException e) {
            logger.error(Messages.getString("LogAnalyzerLauncher.LogFileSavingError"), e);
            commandLineContext.printHelp();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            commandLineContext.printHelp();
        }
    }

    /**
     * An absent similarity gives 0. Otherwise the value must be an integer from 0 to 100
     * inclusive.
     */
    private static int calculateSimilarity(String similarity) {
        int similarityLevel = 0;
        if (similarity != null) {
            similarityLevel = Integer.valueOf(similarity);
            validateSimilarity(similarityLevel);
        }
        return similarityLevel;
    }

    private static void validateSimilarity(int similarityLevel) {
        if (similarityLevel >= 0 && similarityLevel <= 100) {
        } else {
            throw new IllegalArgumentException(Messages.getString("POP.101.0016.com.zallador.caf.shared.diagnostics"));
        }
    }

    private static boolean validateMappingsFile(String javaArtifactMapping, String action) {
        if (javaArtifactMapping == null) {
            logErrorDependingOnAction(javaArtifactMapping, action);
            return false;
        }
        File jamFile = new File(javaArtifactMapping);
        // Valid only if the path exists and is not a directory.
        if (jamFile.exists() && jamFile.isDirectory() == false) {
            return true;
        }
        logErrorDependingOnAction(javaArtifactMapping, action);
        return false;
    }

    /**
     * Throws for the component and product actions. Only warns for every other action.
     */
    private static void logErrorDependingOnAction(String javaArtifactMapping, String action) {
        if (action.equals(ACTION_COMPONENT) || action.equals(ACTION_PRODUCT)) {
            throw new IllegalArgumentException(Messages.getFormattedString("POP.101.0017.com.zallador.caf.shared.diagnostics", javaArtifactMapping, action));
        } else {
            logger.warn(Messages.getFormattedString("LogAnalyzerLauncher.jamdoesnotexistwarn", javaArtifactMapping));
        }
    }

    /**
     * For "all", output is used as a directory and the four fixed file names go into it. For a
     * single action, output is a file path, split into directory and name. Any other action writes
     * nothing.
     */
    private static void generateXMLFiles(String output, StatisticsDataHolder dataHolder, String action) throws JAXBException, IOException {
        if (action.equals(ACTION_ALL)) {
            LogAnalyzerOutputUtility.marshal(dataHolder.getLogLevelReport(), LOGLEVEL_PACKAGE, output, LOGLEVEL_FILE_NAME);
            LogAnalyzerOutputUtility.marshal(dataHolder.getLoggerEventReport(), LOGGER_REPORT_PACKAGE, output, LOGGER_REPORT_XML);
            // One report object is reused for all three complex reports. Each prepare call nulls
            // the other two sections before setting its own, so each marshal writes exactly one
            // section. Each prepare must stay directly before its marshal.
            ComplexReport report = getNewEmptyReport(dataHolder);
            prepareMessagereport(dataHolder, report);
            LogAnalyzerOutputUtility.marshal(report, COMPLEX_REPORT_PACKAGE, output, MESSAGE_REPORT_XML);
            prepareComponentReport(dataHolder, report);
            LogAnalyzerOutputUtility.marshal(report, COMPLEX_REPORT_PACKAGE, output, COMPONENT_REPORT_XML);
            prepareProductReport(dataHolder, report);
            LogAnalyzerOutputUtility.marshal(report, COMPLEX_REPORT_PACKAGE, output, PRODUCT_REPORT_XML);
        } else if (action.equals(ACTION_SEVERITY)) {
            PathAndFileName holder = getPathAndFileName(output, LOGLEVEL_FILE_NAME);
            LogAnalyzerOutputUtility.marshal(dataHolder.getLogLevelReport(), LOGLEVEL_PACKAGE, holder.getPath(), holder.getFileName());
        } else if (action.equals(ACTION_LOGGER)) {
            PathAndFileName holder = getPathAndFileName(output, LOGGER_REPORT_XML);
            LogAnalyzerOutputUtility.marshal(dataHolder.getLoggerEventReport(), LOGGER_REPORT_PACKAGE, holder.getPath(), holder.getFileName());
        } else if (action.equals(ACTION_FREQUENCY)) {
            ComplexReport report = getNewEmptyReport(dataHolder);
            PathAndFileName holder = getPathAndFileName(output, MESSAGE_REPORT_XML);
            prepareMessagereport(dataHolder, report);
            LogAnalyzerOutputUtility.marshal(report, COMPLEX_REPORT_PACKAGE, holder.getPath(), holder.getFileName());
        } else if (action.equals(ACTION_COMPONENT)) {
            ComplexReport report = getNewEmptyReport(dataHolder);
            PathAndFileName holder = getPathAndFileName(output, COMPONENT_REPORT_XML);
            prepareComponentReport(dataHolder, report);
            LogAnalyzerOutputUtility.marshal(report, COMPLEX_REPORT_PACKAGE, holder.getPath(), holder.getFileName());
        } else if (action.equals(ACTION_PRODUCT)) {
            ComplexReport report = getNewEmptyReport(dataHolder);
            PathAndFileName holder = getPathAndFileName(output, PRODUCT_REPORT_XML);
            prepareProductReport(dataHolder, report);
            LogAnalyzerOutputUtility.marshal(report, COMPLEX_REPORT_PACKAGE, holder.getPath(), holder.getFileName());
        }
    }
    
    private static class PathAndFileName {
        private String path;
        private String fileName;
        public PathAndFileName(String path, String fileName) {
            this.path = path;
            this.fileName = fileName;
        }
        public String getPath() {
            return path;
        }
        public String getFileName() {
            return fileName;
        }
    }

    /**
     * A null output falls back to defaultValue. For example, "out/r.xml" gives ("out", "r.xml"),
     * while "r.xml" has no parent and gives (".", "r.xml").
     */
    private static PathAndFileName getPathAndFileName(String output, String defaultValue) throws IOException {
        if (output == null) {
            output = defaultValue;
        }
        File file = new File(output);
        String path;
        if (file.getParent() == null) {
            path = DOT;
        } else {
            path = file.getParentFile().getPath();
        }
        return new PathAndFileName(path, file.getName());
    }

    private static void prepareProductReport(StatisticsDataHolder dataHolder, ComplexReport report) {
        report.setComponentReport(null);
        report.setMessageReport(null);
        report.setProductReport(dataHolder.getComplexReport().getProductReport());
    }

    private static void prepareComponentReport(StatisticsDataHolder dataHolder, ComplexReport report) {
        report.setMessageReport(null);
        report.setProductReport(null);
        report.setComponentReport(dataHolder.getComplexReport().getComponentReport());
    }

    private static void prepareMessagereport(StatisticsDataHolder dataHolder, ComplexReport report) {
        report.setComponentReport(null);
        report.setProductReport(null);
        report.setMessageReport(dataHolder.getComplexReport().getMessageReport());
    }

    /**
     * Copies only the header fields: name, file name, from and to. The sections are left for the
     * prepare methods to fill.
     */
    private static ComplexReport getNewEmptyReport(StatisticsDataHolder dataHolder) {
        ComplexReport report = new ComplexReport();
        report.setName(dataHolder.getComplexReport().getName());
        report.setFileName(dataHolder.getComplexReport().getFileName());
        report.setFrom(dataHolder.getComplexReport().getFrom());
        report.setTo(dataHolder.getComplexReport().getTo());
        return report;
    }

    private static String getJavaArtifactMapping(String serverInstance) {
        String wmHome = getWmHome(JAVA_ARTIFACT_MAPPING_STRING);
        // For example, WM_HOME /opt/wm with instance "default" gives
        // /opt/wm/MWS/server/default/config/javaArtifactMapping.xml when the separator is "/".
        String javaArtifactMapping = wmHome+String.format(MWS_SERVER_DEFAULT_CONFIG_JAVA_ARTIFACT_MAPPING_XML, serverInstance);
        return javaArtifactMapping;
    }

    private static String getLogFile(String serverInstance) {
        String wmHome = getWmHome(LOG_FILE_STRING);
        String logFile = wmHome+String.format(MWS_SERVER_DEFAULT_LOGS_ERRORS_LOG, serverInstance);
        return logFile;
    }

    /**
     * param names which default path needed WM_HOME and is put into the error message. Throws
     * IllegalArgumentException if WM_HOME is not available.
     */
    private static String getWmHome(String param) {
        String wmHome = MwsEnvHelpers.getWmHome();
        if (wmHome == null) {
            String message = Messages.getString("POP.101.0015.com.zallador.caf.shared.diagnostics");
            message = String.format(message, WM_HOME_STRING, param);
            throw new IllegalArgumentException(message);
        }
        return wmHome;
    }
    
}
