package com.zallador.caf.shared.diagnostics.loganalyzer.processor;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.loganalyzer.LogAnalyzerOutputUtility;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j.Event;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.loglevel.LogLevelElement;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.loglevel.LogLevelInfo;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.loglevel.LogLevelReport;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Event processor for generating log level statistics. Statistics are gathered
 * as follows:
 * <ol>
 * <li>For each event whose level is WARN, ERROR or FATAL</li>
 * <ul>
 * <li>Increase the total number of events of that level</li>
 * <li>Increase the total number of reported events</li>
 * </ul>
 * <li>Report:</li>
 * <ul>
 * <li>Totals of each log type</li>
 * <li>Percentages of each log type of all reported</li>
 * </ul>
 */
public class LogLevelStatistics implements EventProcessor
{
	
	/**
	 * Total number of events to be used to count the percentages
	 */
	private int totalNumber = 0;
	
	/**
	 * The counters are floats so that dividing by totalNumber in report() is a floating-point
	 * division; round() turns them back into whole counts.
	 */
	private float totalWarnEvents = 0;
	private float totalErrorEvents = 0;
	private float totalFatalEvents = 0;
	
	/**
	 * Filename
	 */
	 private String fileName = null;
	
	 /**
	  * From date; epoch time
	  */
	private long from = 0l;
	
	/**
	 * To date; epoch time
	 */
	private long to = 0l;
	
	/**
	 * Every processed event is kept, whatever its level, so memory grows with the whole input;
	 * report() filters out all but WARN, ERROR and FATAL again.
	 */
	private List<Event> events = new ArrayList<Event>();
	
	/**
	 * Create an instance of the class and set up the statistics envelope
	 */
	public LogLevelStatistics(String fileName, long from, long to)
	{
		this.fileName = fileName;
		this.from = from;
		this.to = to;
	}
	
	/**
	 * Round the given float to an integer
	 */
	private int round(float f)
	{
		return Math.round(f);
	}
	
	/* (non-Javadoc)
	 * @see com.zallador.caf.shared.diagnostics.loganalyzer.processor.EventProcessor#process(com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j.Event)
	 */
	@Override
	public void process(Event event)
	{
		events.add(event);
		// Levels are matched by their exact log4j name, so any other level, including null,
		// changes no counter. A level matches at most one of the three names, so totalNumber
		// counts each event at most once.
		if (Level.WARN.toString().equals(event.getLevel()))
		{
			totalWarnEvents++;
			totalNumber++;
		}
		if (Level.ERROR.toString().equals(event.getLevel()))
		{
			totalErrorEvents++;
			totalNumber++;
		}
		if (Level.FATAL.toString().equals(event.getLevel()))
		{
			totalFatalEvents++;
			totalNumber++;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zallador.caf.shared.diagnostics.loganalyzer.processor.EventProcessor#report()
	 */
	@Override
	public LogLevelReport report()
	{
		String description = Messages.getString("LogLevelStatistics.description");
		LogLevelReport logLevelreport = new LogLevelReport(); 
		logLevelreport.setDescription(description);
		logLevelreport.setFileName(fileName);
		
		logLevelreport.setFromDate(from);
		logLevelreport.setToDate(to);
		logLevelreport.setName(this.getClass().getSimpleName());
		
		LogLevelElement logLevelElement = new LogLevelElement();
		logLevelElement.setName(Messages.getString("LogLevelStatistics.name"));
		logLevelElement.setTotalIssues(totalNumber);
		
		int warnings = round(totalWarnEvents);
		// With no reported events this gives 0 instead of NaN. Percentages are of WARN+ERROR+FATAL
		// only, e.g. 3 warnings out of 4 reported gives 75.0.
		float warningPercentage = totalNumber == 0 ? 0f : (totalWarnEvents / totalNumber) * 100;
		
    logLevelElement.setWarnNumber(warnings);
		logLevelElement.setWarnPercentage(String.valueOf(warningPercentage));
		
		int errors = round(totalErrorEvents);
		float errorPercentage = totalNumber == 0 ? 0f : (totalErrorEvents / totalNumber) * 100;
		
		logLevelElement.setErrorNumber(errors);
		logLevelElement.setErrorPercentage(String.valueOf(errorPercentage));
		
		int fatals = round(totalFatalEvents);
		float fatalPercentage = totalNumber == 0 ? 0f : (totalFatalEvents / totalNumber) * 100;
		
		logLevelElement.setFatalNumber(fatals);
		logLevelElement.setFatalPercentage(String.valueOf(fatalPercentage));
		
		// Events keep their processing order; an event of any other level leaves the name null and
		// is dropped by the check below.
		for (Event event : events)
		{
			LogLevelInfo logLevelInfo = new LogLevelInfo();
			if (Level.WARN.toString().equals(event.getLevel()))
			{
				logLevelInfo.setName(Level.WARN.toString());
				logLevelInfo.setTime(event.getTimestamp());
			}
			if (Level.ERROR.toString().equals(event.getLevel()))
			{
				logLevelInfo.setName(Level.ERROR.toString());
				logLevelInfo.setTime(event.getTimestamp());
			}
			if (Level.FATAL.toString().equals(event.getLevel()))
			{
				logLevelInfo.setName(Level.FATAL.toString());
				logLevelInfo.setTime(event.getTimestamp());
			}
			if (logLevelInfo.getName() != null)
			{
				logLevelElement.getLogLevelInfo().add(logLevelInfo);
			}
		}
		
		logLevelreport.setLogLevelElement(logLevelElement);
		LogAnalyzerOutputUtility.reportLogLevelStatistics(logLevelreport);
		return logLevelreport;
	}
}
