/*
 * Reads a log4j XML log file into a JAXB Root object, runs its events through EventProcessor
 * instances chosen by the action, and gathers their reports into a StatisticsDataHolder. The file
 * is streamed through SequenceReader, which surrounds it with a root element so the parser sees a
 * single document. Processors are chosen first, then each event inside the date range goes to
 * every processor in one pass, and finally each processor's report is stored according to its
 * type.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.loganalyzer.helper.StatisticsDataHolder;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j.Event;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j.Root;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.loggerevent.LoggerEventReport;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.loglevel.LogLevelReport;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ComplexReport;
import com.zallador.caf.shared.diagnostics.loganalyzer.processor.ComplexReportStatistics;
import com.zallador.caf.shared.diagnostics.loganalyzer.processor.EventProcessor;
import com.zallador.caf.shared.diagnostics.loganalyzer.processor.LogLevelStatistics;
import com.zallador.caf.shared.diagnostics.loganalyzer.processor.LoggerEventStatistics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides an API to capture meaningful statistics from a log4j (v1) xml based log file.
 * 
 */
public class LogAnalyzer {

	/**
	 * These action names are compared exactly, both by analyze and by
	 * CommandLineContext.getAction.
	 */
	public static final String PRODUCT = "product";
	public static final String ALL = "all";
	public static final String LOGGER = "logger";
	public static final String SEVERITY = "severity";
	public static final String COMPONENT = "component";
	public static final String FREQUENCY = "frequency";

	/** Package name of the JAXB model classes. */
	private static final String LOGANALYZER_MODEL_PACKAGE = "com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j";

	/**
	 * CommandLineContext maps the severity argument onto these names after upper-casing it, and
	 * analyze passes the chosen value only to ComplexReportStatistics.
	 */
	public static enum Severity {
		TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF
	};

	private static Logger logger = LoggerFactory.getLogger(LogAnalyzer.class);

	/**
	 * Analyzes a log4j xml based log file and returns the {@link StatisticsDataHolder} holding the results of
	 * the log analyzes, which includes
	 * <ul>
	 * <li>root cause analyzes</li>
	 * <li>event frequency on a component and product basis</li>
	 * <li>log event distribution based on log severity</li>
	 * <li>log event distribution based on logger names</li>
	 * </ul>
	 * 
	 * @param logFile
	 *          the log file to analyze
	 * @param javaArtifactMapping
	 *          location of the java artifact mapping file
	 * @return the statistics of the analyzed log events
	 */
	public static StatisticsDataHolder analyze(File logFile, String javaArtifactMapping)
	    throws FileNotFoundException, JAXBException, ParseException {
		// Negative dates become the first and last event timestamps, similarity is 0, component
		// and product data are on, and the null action and severity become ALL and INFO below.
		return analyze(logFile, -1, -1, 0, javaArtifactMapping, true, null, null);
	}

	public static StatisticsDataHolder analyze(File logFile, long fromDate, long toDate, int similarity,
	    String javaArtifactMapping) throws FileNotFoundException, JAXBException, ParseException {
		return analyze(logFile, fromDate, toDate, similarity, javaArtifactMapping, true, null, null);
	}

	public static StatisticsDataHolder analyze(File logFile, long fromDate, long toDate, int similarity,
	    String javaArtifactMapping, boolean addComponentAndProductData, String action, Severity severity)
	    throws FileNotFoundException, JAXBException, ParseException {
		Root root = unmarshalLog(logFile);
		List<Event> events = root.getEvent();
		// Both stay 0 for an empty log, so the holder gets 0 as its first and last timestamp and
		// no event is processed.
		long fistEventTimestamp = 0;
		long lastEventTimestamp = 0;
		if (!events.isEmpty()) {
			// The first and last list entries are taken as the time span, which relies on the file
			// listing events in time order.
			fistEventTimestamp = events.get(0).getTimestamp();
			lastEventTimestamp = events.get(events.size() - 1).getTimestamp();
		}
		// A negative bound is replaced by the log's own edge: for events at 1000, 2000 and 3000
		// with fromDate -1 and toDate 2500, fromDate becomes 1000 and the events at 1000 and 2000
		// are processed.
		if (fromDate < 0) {
			fromDate = fistEventTimestamp;
		}
		if (toDate < 0) {
			toDate = lastEventTimestamp;
		}
		List<EventProcessor> eventProcessors = new ArrayList<EventProcessor>();
		// ALL adds every processor below; LOGGER and SEVERITY each add one, the product, frequency
		// and component actions share the third, and an unknown action adds none, which leaves the
		// holder without reports.
		if (action == null) {
			action = ALL;
		}
		if (action.equals(ALL) || action.equals(LOGGER)) {
			eventProcessors.add(new LoggerEventStatistics(logFile.getName(), fromDate, toDate));
		}
		if (action.equals(ALL) || action.equals(SEVERITY)) {
			eventProcessors.add(new LogLevelStatistics(logFile.getName(), fromDate, toDate));
		}
		// Severity reaches only ComplexReportStatistics, which is created for all, product,
		// frequency and component.
		if (null == severity) {
			severity = Severity.INFO;
		}
		if (action.equals(ALL) || action.equals(PRODUCT) || action.equals(FREQUENCY) || action.equals(COMPONENT)) {
			eventProcessors.add(new ComplexReportStatistics(similarity, logFile.getName(), fromDate, toDate,
			    javaArtifactMapping, addComponentAndProductData, action, severity));
		}
		for (Event event : events) {
			// Both bounds are inclusive.
			boolean isToBeProcessed = event.getTimestamp() >= fromDate && event.getTimestamp() <= toDate;
			if (isToBeProcessed) {
				for (EventProcessor eventProcessor : eventProcessors) {
					eventProcessor.process(event);
				}
			}
		}
		StatisticsDataHolder statisticsDataHolder = new StatisticsDataHolder(fistEventTimestamp,
		    lastEventTimestamp);
		// Each report is stored by its type; a processor that returns any other type, including
		// null, stops the analysis with a RuntimeException.
		for (EventProcessor eventProcessor : eventProcessors) {
			Object report = eventProcessor.report();
			if (report instanceof LogLevelReport) {
				statisticsDataHolder.setLogLevelReport((LogLevelReport) report);
			} else if (report instanceof ComplexReport) {
				statisticsDataHolder.setComplexReport((ComplexReport) report);
			} else if (report instanceof LoggerEventReport) {
				statisticsDataHolder.setLoggerEventReport((LoggerEventReport) report);
			} else {
				throw new RuntimeException(Messages.getString("POP.101.0006.com.zallador.caf.shared.diagnostics"));
			}
		}
		return statisticsDataHolder;
	}

	/**
	 * Unmarshals the log events of the given log file, wrapped in a root element,
	 * and returns the Root instance.
	 * 
	 * @param logFile
	 *          input data in xml format
	 * @return the xml input data represented as an {@link Root} instance.
	 */
	private static Root unmarshalLog(File logFile) throws JAXBException, FileNotFoundException {
		logger.info(Messages.getFormattedString("LogAnalyzer.starting", logFile));
		SequenceReader sr = wrapWithRootElement(logFile);
		// The context class loader is switched to this class's loader while JAXB looks up the
		// model package, and restored in finally even if creation fails.
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		JAXBContext jc;
		try {
			Thread.currentThread().setContextClassLoader(LogAnalyzer.class.getClassLoader());
			jc = JAXBContext.newInstance(LOGANALYZER_MODEL_PACKAGE, LogAnalyzer.class.getClassLoader());
		} finally {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
		}
		Unmarshaller u = jc.createUnmarshaller();
		// no DTDs or external entities are resolved from the log content
		XMLInputFactory xif = XMLInputFactory.newFactory();
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		Root root;
		try {
			XMLStreamReader xsr = xif.createXMLStreamReader(sr);
			root = (Root) u.unmarshal(xsr);
		} catch (XMLStreamException e) {
			// Stream errors are wrapped so that callers only see the declared JAXBException.
			throw new JAXBException(e);
		}
		logger.info(Messages.getString("LogAnalyzer.completed"));
		return root;
	}

	private static SequenceReader wrapWithRootElement(File logFile) throws FileNotFoundException {
		// Declaring the log4j prefix on the added root element lets log4j-prefixed elements in the
		// file resolve.
		StringReader begin = new StringReader("<root xmlns:log4j=\"http://jakarta.apache.org/log4j\">");
		BufferedReader logBufferedReader = new BufferedReader(new FileReader(logFile));
		StringReader end = new StringReader("</root>");
		Reader[] rdr = { begin, logBufferedReader, end };
		// The three readers are read in order: the opening tag, the file contents, then the
		// closing tag.
		SequenceReader sr = new SequenceReader(Arrays.asList(rdr).iterator());
		return sr;
	}

	/** A Reader class that concatenates a sequence of Reader
	 * instances into a single, cohesive Reader object. */
	private static class SequenceReader extends Reader {
		/**
		 * m_CurrentReader becomes null once every reader is used up, and read and close treat that
		 * as the end of input.
		 */
		private Iterator<Reader> m_SequenceIter = null;
		private Reader m_CurrentReader = null;

		public SequenceReader(Iterator<Reader> iterator) {
			m_SequenceIter = iterator;
			try {
				// Loads the first reader; no reader is open yet, so nothing is closed here.
				nextReader();
			} catch (IOException exc) {
				logger.warn("", exc);
			}
		}

		final void nextReader() throws IOException {
			// Each finished reader is closed before moving on, so the file reader is released as
			// soon as its end is reached.
			if (m_CurrentReader != null) {
				m_CurrentReader.close();
			}
			if (m_SequenceIter.hasNext()) {
				m_CurrentReader = m_SequenceIter.next();
				if (m_CurrentReader == null) {
					// A null element in the sequence is rejected.
					throw new IllegalArgumentException(Messages.getString("POP.101.0007.com.zallador.caf.shared.diagnostics"));
				}
			} else {
				m_CurrentReader = null;
			}
		}

		public int read() throws IOException {
			if (m_CurrentReader == null) {
				return -1;
			} else {
				int c = m_CurrentReader.read();
				if (c == -1) {
					nextReader();
					// Recursing after the advance skips empty readers, so an empty log file simply
					// joins the opening and closing tags.
					return read();
				} else {
					return c;
				}
			}
		}

		public int read(char cbuf[], int off, int len) throws IOException {
			if (m_CurrentReader == null) {
				return -1;
			} else if (cbuf == null) {
				throw new IllegalArgumentException(Messages.getString("POP.101.0007.com.zallador.caf.shared.diagnostics"));
			} else if (off < 0 || off > cbuf.length || len < 0 || off + len > cbuf.length || off + len < 0) {
				throw new IllegalArgumentException(Messages.getString("POP.101.0007.com.zallador.caf.shared.diagnostics"));
			} else if (len == 0) {
				return 0;
			} else {
				int n = m_CurrentReader.read(cbuf, off, len);
				// A zero or negative count from the current reader is treated as its end.
				if (n <= 0) {
					nextReader();
					return read(cbuf, off, len);
				} else {
					return n;
				}
			}
		}

		public void close() throws IOException {
			// Advancing until no reader is left closes the current reader and every unread one.
			do {
				nextReader();
			} while ((m_CurrentReader != null));
		}
	}

}
