package com.zallador.caf.shared.diagnostics.loganalyzer;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.loggerevent.LoggerEventElement;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.loggerevent.LoggerEventInfo;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.loggerevent.LoggerEventReport;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.loglevel.LogLevelElement;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.loglevel.LogLevelReport;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ComplexReport;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ComponentElement;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ComponentInfo;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.EventInfo;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.MessageElement;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ProductElement;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ProductInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <strong>User level</strong>
 * 
 * LogAnalyzerOutputUtility is the utility class to generate output from results obtained from log
 * analysis.
 * 
 * <br>
 * <br>
 * Thread safety: Objects of {@link LogAnalyzerOutputUtility} are not thread safe. Clients must
 * ensure thread-safety on their own.
 * 
 * 
 */
public class LogAnalyzerOutputUtility {

	// constants
	private final static String SEMICOLON_AND_WHITE_SPACE = ": ";
	private final static String WHITE_SPACE = " ";
	private final static String LEFT_BRACKET = "(";
	private final static String RIGHT_BRACKET = ")";

	// shared member objects
	private static StringBuilder builder = new StringBuilder();
	private static Logger logger = LoggerFactory.getLogger(LogAnalyzerOutputUtility.class);

	/**
	 * Marshal object to xml file.
	 * 
	 * @param obj
	 *            the object to marshal
	 * @param packageName
	 *            the package name
	 * @param location
	 *            the folder to save the new file into; the current working directory is used
	 *            if null. If the location has a form "mydata/myfolder", it will create such
	 *            folders
	 * @param fileName
	 *            the file name
	 * @throws JAXBException
	 *             if something fails
	 * @throws IOException
	 *             if file operation fails
	 */
	static void marshal(Object obj, String packageName, String location, String fileName)
			throws JAXBException, IOException {
		// A null object writes nothing and creates neither the file nor any folders.
		if (obj != null) {
			// The thread context loader is switched to this class's loader while the context is
			// created. That way a JAXB lookup through either loader sees the same classes as this
			// class. The finally block restores the caller's loader even if creation throws.
			ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
			JAXBContext jc;
			try {
				Thread.currentThread().setContextClassLoader(
						LogAnalyzerOutputUtility.class.getClassLoader());
				jc = JAXBContext.newInstance(packageName,
						LogAnalyzerOutputUtility.class.getClassLoader());
			} finally {
				Thread.currentThread().setContextClassLoader(contextClassLoader);
			}

			Marshaller marshaller = jc.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			File xmlFile = getFile(location, fileName);
			// Opening the stream truncates any existing file with this name. If marshalling fails,
			// the stream is still closed, but the file keeps only what was written so far.
			FileOutputStream outputStream = new FileOutputStream(xmlFile);
			try {
				marshaller.marshal(obj, outputStream);
			} finally {
				outputStream.close();
			}
		}
	}

	/**
	 * Reports the content of ComplexReport object about messages to logger.
	 * 
	 * @param report
	 *            the report
	 * 
	 */
	public static void reportMessageReportStatistics(ComplexReport report) {
		// A null report logs nothing. A non-null report must have a non-null message report.
		if (report != null) {
			// get general data
			printGeneralData(report);
			// get data for MessageElement
			for (MessageElement elem : report.getMessageReport().getMessageElement()) {
				// name of the message in the report
				logger.info(Messages.getFormattedString("LogAnalyzerOutputUtility.name",
						elem.getName()));
				// number of occurrences of this type of message
				logger.info(Messages.getFormattedString("LogAnalyzerOutputUtility.number",
						elem.getCount()));
				// the message text
				logger.info(Messages.getFormattedString("LogAnalyzerOutputUtility.issue",
						elem.getMessage()));
				// the severity of the message
				logger.info(Messages.getFormattedString("LogAnalyzerOutputUtility.severity",
						elem.getType()));
				// the similarity percentage
				logger.info(Messages.getFormattedString("LogAnalyzerOutputUtility.similarity",
						elem.getPercentage()));
				// The first timestamp entry is reported as the first occurrence and the last entry
				// as the last one. So the list must be non-empty and in time order. An empty list
				// throws NoSuchElementException.
				clearBuilder();

				// the time and the date of the first occurrence in the logs
				logger.info(Messages.getFormattedString(
						"LogAnalyzerOutputUtility.first",
						new Date(Long.valueOf(elem.getTimestampNDC().iterator().next()
								.getTimestamp()).longValue())));
				// the time and the date of the last occurrence in the logs
				logger.info(Messages.getFormattedString(
						"LogAnalyzerOutputUtility.last",
						new Date(Long.valueOf(elem.getTimestampNDC()
								.get(elem.getTimestampNDC().size() - 1).getTimestamp())
								.longValue())));
				// start the components
				logger.info(Messages.getFormattedString("LogAnalyzerOutputUtility.components"));

				for (ComponentInfo ci : elem.getComponentInfo()) {
					StringBuilder componentInfoLine = new StringBuilder();
					componentInfoLine.append(ci.getName());
					componentInfoLine.append(SEMICOLON_AND_WHITE_SPACE);
					componentInfoLine.append(ci.getRelativePath());
					String buildVersion = ci.getBuildNumber();
					// The build number is added only when it is non-empty, with no space before
					// the bracket. For example, name "core", path "lib/core.jar" and build "42"
					// give "core: lib/core.jar(42)".
					if (buildVersion != null && buildVersion.length() > 0) {
						componentInfoLine.append(LEFT_BRACKET);
						componentInfoLine.append(buildVersion);
						componentInfoLine.append(RIGHT_BRACKET);
					}
					logger.info(componentInfoLine.toString());
				}

				List<String> piNames = new ArrayList<String>();
				for (ProductInfo pi : elem.getProductInfo()) {
					// A null name is replaced by the "unknown" text, so every product still has
					// one entry in the list.
					if (null != pi.getName()) {
						piNames.add(pi.getName());
					} else {
						piNames.add(Messages.getString("ComplexReportStatistics.unknown"));
					}
				}
				// The whole list is passed as a single format argument.
				logger.info(Messages.getFormattedString("LogAnalyzerOutputUtility.products",
						piNames));
				logger.info(WHITE_SPACE);
			}
		}
	}

	/**
	 * Clears the builder.
	 * 
	 */
	private static void clearBuilder() {
		// The builder is one static instance shared by every report method. Each method must clear
		// it right after logging a line, or the leftover text is prefixed to the next line, even
		// one from a later report. Calls from several threads would mix their text in it.
		builder.delete(0, builder.length());
	}

	/**
	 * Reports the content of ComplexReport object about components to logger.
	 * 
	 * @param report
	 *            the report
	 * 
	 */
	public static void reportComponentStatistics(ComplexReport report) {
		// A null report logs nothing. A non-null report must have a non-null component report.
		if (report != null) {
			printGeneralData(report);
			for (ComponentElement elem : report.getComponentReport().getComponentElement()) {
				logger.info(Messages.getFormattedString("LogAnalyzerOutputUtility.name",
						elem.getName()));
				logger.info(Messages.getFormattedString("LogAnalyzerOutputUtility.numberofissues",
						elem.getValue()));
				logger.info(Messages.getFormattedString("LogAnalyzerOutputUtility.path",
						elem.getRelativePath()));
				logger.info(Messages
						.getString("LogAnalyzerOutputUtility.numberofissuesperseverity"));
				// Each severity is logged on its own line as "name: value", for example "ERROR:
				// 3".
				for (EventInfo eventInfo : elem.getComponentInfo()) {
					builder.append(eventInfo.getName());
					builder.append(SEMICOLON_AND_WHITE_SPACE);
					builder.append(eventInfo.getValue());
					logger.info(builder.toString());
					clearBuilder();
				}
				logger.info(WHITE_SPACE);
			}
		}
	}

	/**
	 * Reports the content of ComplexReport object about products to logger.
	 * 
	 * @param report
	 *            the report
	 * 
	 */
	public static void reportProductStatistics(ComplexReport report) {
		// A null report logs nothing. A non-null report must have a non-null product report.
		if (report != null) {
			printGeneralData(report);
			for (ProductElement elem : report.getProductReport().getProductElement()) {
				logger.info(Messages.getFormattedString("LogAnalyzerOutputUtility.name",
						elem.getName()));
				logger.info(Messages.getFormattedString(
						"LogAnalyzerOutputUtility.numberofissuesperproduct", elem.getValue()));
				logger.info(Messages
						.getString("LogAnalyzerOutputUtility.numberofissuesperseverity"));
				for (EventInfo eventInfo : elem.getProductInfo()) {
					builder.append(eventInfo.getName());
					builder.append(SEMICOLON_AND_WHITE_SPACE);
					builder.append(eventInfo.getValue());
					logger.info(builder.toString());
					clearBuilder();
				}
				logger.info(WHITE_SPACE);
			}
		}
	}

	/**
	 * Reports the content of ComplexReport object about general data to logger.
	 * 
	 * @param report
	 *            the report
	 * 
	 */
	private static void printGeneralData(ComplexReport report) {
		builder.append(Messages
				.getFormattedString("LogAnalyzerOutputUtility.reportname", report.getName()));
		logger.info(builder.toString());
		clearBuilder();
		builder.append(Messages.getFormattedString("LogAnalyzerOutputUtility.file",
				report.getFileName()));
		logger.info(builder.toString());
		clearBuilder();
		// From and to are epoch milliseconds, shown as dates.
		builder.append(Messages.getFormattedString("LogAnalyzerOutputUtility.from", new Date(
				report.getFrom())));
		logger.info(builder.toString());
		clearBuilder();
		builder.append(Messages.getFormattedString("LogAnalyzerOutputUtility.to", new Date(
				report.getTo())));
		logger.info(builder.toString());
		clearBuilder();
		logger.info(WHITE_SPACE);
	}

	/**
	 * get the output file name
	 * 
	 * @param location
	 *            the folder to save the new file into; the current working directory is used
	 *            if null. If the location has a form "mydata/myfolder", it will create such
	 *            folders
	 * @param fileName
	 *            the file name
	 * @return the file with the name
	 * 
	 */
	private static File getFile(String location, String fileName) {
		File tempDir;
		// A null location means the working directory. Otherwise the folders are created, but the
		// result of mkdirs is not checked. A folder that cannot be made only shows up as a
		// FileNotFoundException when marshal opens the stream.
		if (location == null) {
			tempDir = new File(System.getProperty("user.dir"));
		} else {
			tempDir = new File(location);
			tempDir.mkdirs();
		}
		File txtFile = new File(tempDir, fileName);
		return txtFile;
	}

	/**
	 * Reports the content of LogLevel object to logger.
	 * 
	 * @param report
	 *            the report
	 * 
	 */
	public static void reportLogLevelStatistics(LogLevelReport report) {
		if (report != null) {
			builder.append(Messages.getFormattedString("LogAnalyzerOutputUtility.reportname",
					report.getName()));
			logger.info(builder.toString());
			clearBuilder();
			builder.append(Messages.getFormattedString("LogAnalyzerOutputUtility.description",
					report.getDescription()));
			logger.info(builder.toString());
			clearBuilder();
			builder.append(Messages.getFormattedString("LogAnalyzerOutputUtility.file",
					report.getFileName()));
			logger.info(builder.toString());
			clearBuilder();
			builder.append(Messages.getFormattedString("LogAnalyzerOutputUtility.from",
					new Date(report.getFromDate())));
			logger.info(builder.toString());
			clearBuilder();
			builder.append(Messages.getFormattedString("LogAnalyzerOutputUtility.to", new Date(
					report.getToDate())));
			logger.info(builder.toString());
			clearBuilder();
			logger.info(WHITE_SPACE);
			// The report must carry a log level element; a null one fails on the next line.
			LogLevelElement element = report.getLogLevelElement();
			builder.append(element.getName());
			builder.append(SEMICOLON_AND_WHITE_SPACE);
			builder.append(element.getTotalIssues());
			logger.info(builder.toString());
			clearBuilder();
			logger.info(WHITE_SPACE);
			// The percentage is parsed as a float and rounded to the nearest whole number, so 33.5
			// becomes 34 and 33.4 becomes 33.
			builder.append(Messages.getFormattedString("LogAnalyzerOutputUtility.warings",
					element.getWarnNumber(), Math.round(Float.valueOf(element.getWarnPercentage())
							.floatValue())));
			logger.info(builder.toString());
			clearBuilder();
			logger.info(WHITE_SPACE);
			builder.append(Messages.getFormattedString("LogAnalyzerOutputUtility.errors",
					element.getErrorNumber(), Math.round(Float
							.valueOf(element.getErrorPercentage()).floatValue())));
			logger.info(builder.toString());
			clearBuilder();
			logger.info(WHITE_SPACE);
			builder.append(Messages.getFormattedString("LogAnalyzerOutputUtility.fatals",
					element.getFatalNumber(), Math.round(Float.valueOf(element.getFatalPercentage())
							.floatValue())));
			logger.info(builder.toString());
			clearBuilder();
			logger.info(WHITE_SPACE);
		}
	}

	/**
	 * Reports the content of LoggerEventReport object to logger.
	 * 
	 * @param report
	 *            the report
	 * 
	 */
	public static void reportLoggerEventStatistics(LoggerEventReport report) {
		if (report != null) {
			builder.append(Messages.getFormattedString("LogAnalyzerOutputUtility.reportname",
					report.getName()));
			logger.info(builder.toString());
			clearBuilder();
			builder.append(Messages.getFormattedString("LogAnalyzerOutputUtility.description",
					report.getDescription()));
			logger.info(builder.toString());
			clearBuilder();
			builder.append(Messages.getFormattedString("LogAnalyzerOutputUtility.timeperiod",
					new Date(report.getFrom()), new Date(report.getTo())));
			logger.info(builder.toString());
			clearBuilder();
			logger.info(WHITE_SPACE);
			// The header is only appended here, not logged. It is written in the same log entry as
			// the first logger line.
			builder.append(Messages.getString("LogAnalyzerOutputUtility.issuesperlogger"));
			for (LoggerEventElement element : report.getLoggerEventElement()) {
				builder.append(Messages.getFormattedString("LogAnalyzerOutputUtility.logger",
						element.getName(), element.getValue()));
				logger.info(builder.toString());
				clearBuilder();
				for (LoggerEventInfo info : element.getLoggerEventInfo()) {
					builder.append(info.getName());
					// The separator already ends in a space, so this adds a second one, giving
					// "ERROR:  5".
					builder.append(SEMICOLON_AND_WHITE_SPACE);
					builder.append(WHITE_SPACE);
					builder.append(info.getValue());
					logger.info(builder.toString());
					clearBuilder();
				}
				logger.info(WHITE_SPACE);
			}
			// If there was at least one element, the builder is empty here and this logs an empty
			// message. If there were none, this logs the header on its own.
			logger.info(builder.toString());
			clearBuilder();
		}
	}

}
