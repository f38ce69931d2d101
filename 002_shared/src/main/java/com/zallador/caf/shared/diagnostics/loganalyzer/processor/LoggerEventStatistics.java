/*
 * Groups processed events by logger name, then at report time counts the FATAL, ERROR and WARN
 * events for each logger and builds a report with one element per logger. The map is the only
 * state that process() and report() share, so all events must be processed before report() is
 * called. report() also hands the finished report to LogAnalyzerOutputUtility before returning it.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer.processor;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.loganalyzer.LogAnalyzerOutputUtility;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j.Event;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.loggerevent.LoggerEventElement;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.loggerevent.LoggerEventInfo;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.loggerevent.LoggerEventReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Level;

/**
 * 
 * This class is used to generate statistics per logger class name.
 * 
 *
 */
public class LoggerEventStatistics implements EventProcessor
{
	/**
	 * HashMap keyed by logger name, so elements appear in the report in map iteration order, not
	 * in the order loggers first appeared.
	 */
	private Map<String,List<Event>> loggerEvents = new HashMap<>();
	private final String fileName;
	private final long from;
	private final long to;
	
	/**
	 * Constructor.
	 *  
	 * @param fileName name of the processed file
	 * @param from time start (in epoch format)
	 * @param to time end (in epoch format)
	 */
	public LoggerEventStatistics(String fileName, long from, long to)
	{
		this.fileName = fileName;
		this.from = from;
		this.to = to;
	}
	
	/**
	 * Collects events per logger.
	 */
  @Override
  public void process(Event event)
	{
  	// The first event of a logger creates its list and later events append to it; a null logger
  	// name is a legal HashMap key, so all such events group together.
  	List<Event> list = loggerEvents.get(event.getLogger());
  	if (list==null)
  	{
  		list = new ArrayList<Event>();
  		loggerEvents.put(event.getLogger(), list);
  	}
  	list.add(event);
	}
  
  /**
   * Generate report.
   */
  @Override
  public LoggerEventReport report()
	{
  	Set<String> keySet = loggerEvents.keySet();
  	LoggerEventReport loggerEventReport = new LoggerEventReport();
  	loggerEventReport.setDescription(Messages.getString("LoggerEventStatistics.LoggerReportDescription")); //$NON-NLS-1$
  	loggerEventReport.setFileName(fileName);
  	loggerEventReport.setFrom(from);
  	loggerEventReport.setTo(to);
  	loggerEventReport.setName(this.getClass().getSimpleName());
  	
  	for (String s : keySet)
  	{ 
  		List<Event> list = loggerEvents.get(s);
  		int countFatals  = 0;
  		int countErrors  = 0;
  		int countWarns  = 0;
  		
  		for (Event event : list)
  		{
  			// The else-if chain adds each event to at most one counter; for example, levels WARN,
  			// INFO, ERROR give warns 1, errors 1, fatals 0.
  			if (Level.FATAL.toString().equals(event.getLevel()))
        {
  				countFatals++;
        }
        else if (Level.ERROR.toString().equals(event.getLevel()))
        {
          countErrors++;
        }
        else if (Level.WARN.toString().equals(event.getLevel()))
        {
          countWarns++;
        }
  		}
  		LoggerEventElement loggerEventElement = new LoggerEventElement();
  		loggerEventElement.setName(s);
  		// The total counts events of every level, so with the example above it is 3 and can exceed
  		// the sum of the three level counts.
  		loggerEventElement.setValue(list.size());
  		
  		LoggerEventInfo leiWarn = new LoggerEventInfo();
  		leiWarn.setName(Level.WARN.toString());
  		leiWarn.setValue(countWarns);
  		
  		LoggerEventInfo leiError = new LoggerEventInfo();
  		leiError.setName(Level.ERROR.toString());
  		leiError.setValue(countErrors);
  		
  		LoggerEventInfo leiFatal = new LoggerEventInfo();
  		leiFatal.setName(Level.FATAL.toString());
  		leiFatal.setValue(countFatals);
  		
  		// The three infos are always added in the order WARN, ERROR, FATAL, even when a count is
  		// zero.
  		loggerEventElement.getLoggerEventInfo().add(leiWarn);
  		loggerEventElement.getLoggerEventInfo().add(leiError);
  		loggerEventElement.getLoggerEventInfo().add(leiFatal);
  		
  		loggerEventReport.getLoggerEventElement().add(loggerEventElement);
  	}
  	
  	LogAnalyzerOutputUtility.reportLoggerEventStatistics(loggerEventReport);
  	return loggerEventReport;
	}

}
