package com.zallador.caf.shared.diagnostics.dbintegrity.report;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.dbintegrity.DbIntegrityCheckRunConfig;
import com.talrero.caf.common.SafeXMLLayout;

import java.io.IOException;
import java.util.Properties;
import java.util.jar.Attributes;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;

/**
 * Logger report listener. This printer will print messages to a file or the console.
 */
public class LoggerReportListener implements ReportListener {
	
	/**
	 * Base name without extension. ReportTools prefixes the output directory and an extension
	 * below is appended, so output "reports" on Unix gives reports/db_integrity_report.xml.
	 */
	public static final String REPORT_FILE_NAME = "db_integrity_report";
	
	public static final String REPORT_FILE_EXTENSION_XML = ".xml";
	public static final String REPORT_FILE_EXTENSION_TEXT = ".txt";
	
	/**
	 * Must match the console appender's name in the log4j configuration; in text mode any other
	 * name leaves output on the console and writes no report file.
	 */
	private static final String DIAGNOSTICS_CONSOLE_APPENDER_NAME = "CONSOLE_PLAIN";	
	
	private static final String REPORT_LEVEL_FULL = "full";
	
	private final Logger logger;

	private final int tablesToCheckCount;
	
	private int tablesToCheckCounter = 0;
		
	/**
	 * Columns get one tab and data types two; XML mode clears this so no tabs reach the XML
	 * layout.
	 */
	private String indentation = "\t";
	
	
	public LoggerReportListener(final DbIntegrityCheckRunConfig runCfg, final Logger logger, final int tablesToCheckCount) throws IOException {
		this.logger = logger;
		this.tablesToCheckCount = tablesToCheckCount;
		// Logging is reconfigured before the first message so that message already reaches the
		// report file. When the report level is not full the logger is at ERROR by then, and this
		// INFO count is dropped.
		configureLogging(runCfg);
		logger.info(Messages.getFormattedString("DbIntegrity.listener.table.counter.size", tablesToCheckCount));
	}

	
	/**
	 * Any report level other than full, null included, lowers this logger to ERROR once the
	 * appenders are in place, whatever the output mode.
	 */
	private void configureLogging(final DbIntegrityCheckRunConfig runCfg) throws IOException {
		final String reportFilePath = ReportTools.createReportFilePath(runCfg, LoggerReportListener.REPORT_FILE_NAME);

		final LoggerContext log4jCtx = (LoggerContext) LogManager.getContext(false);
		final Configuration config = log4jCtx.getConfiguration();
		// Returns the nearest ancestor configuration when none exists for this exact name, so
		// appender changes here can reach other loggers sharing it.
		final LoggerConfig logCfg = config.getLoggerConfig(this.logger.getName());
		
		if (runCfg.isXmlOutput()) {
		    // Remove the console log4j appender from its parent.
		    logCfg.getParent().removeAppender(LoggerReportListener.DIAGNOSTICS_CONSOLE_APPENDER_NAME);
			
			final SafeXMLLayout safeXMLLayout = SafeXMLLayout.createLayout(false, false);

    		final FileAppender fileAppender = FileAppender.newBuilder()
    				.withName("diagFileAppenderXML").withLayout(safeXMLLayout)
    				.withFileName(reportFilePath + LoggerReportListener.REPORT_FILE_EXTENSION_XML).build();
    		fileAppender.start();
	
		    // Add my new log4j appender.
		    logCfg.addAppender(fileAppender, Level.INFO, null);
		    this.indentation = "";
		}  else if (null != runCfg.getOutput()) {
			// Output with indentation and not verbose
			// check for desired output; if supplied the path for the report file
			// all logger messages should be saved in the report file
			// remove the additional console appender
			// create new file appender with the same layout of the console appender
			// and start it
		    final Appender consolePlain = logCfg.getAppenders().get(LoggerReportListener.DIAGNOSTICS_CONSOLE_APPENDER_NAME);
		    
		    // Without that appender on this configuration nothing changes and no text report file
		    // is written.
		    if (consolePlain != null) {
				final FileAppender fileAppender = FileAppender.newBuilder()
						.withName("diagFileAppenderTXT").withLayout(consolePlain.getLayout())
						.withFileName(reportFilePath + LoggerReportListener.REPORT_FILE_EXTENSION_TEXT).build();
				fileAppender.start();
				
				// Remove the console log4j appender.
			    logCfg.removeAppender(consolePlain.getName());
			    // Add the file log4j appender.
			    logCfg.addAppender(fileAppender, Level.INFO, null);
		    }
		}
		
		// The following code section must be at the end so that always execute regardless of the output.
		final String reportLevel = runCfg.getReportLevel();
		
		// for the other report level values, no action is required
		// all data is logged by default
		if (!REPORT_LEVEL_FULL.equals(reportLevel)) {
			// filter and leave only the error entries
			setLoggerLevel(this.logger.getName(), Level.ERROR);
		}

	}

	
	/**
	 * manifestAttributes is read unconditionally and must not be null; updateCnf may be null, and
	 * the update name line is then skipped. The counter is advanced before logging, so the first
	 * table reads 1 of tablesToCheckCount.
	 */
	@Override
	public void tableFound(final String tableName, final int rowCount,
			final Attributes manifestAttributes, final Properties updateCnf) {

		this.tablesToCheckCounter++;

		this.logger.info(Messages.getFormattedString("DbIntegrity.listener.implementationVersion",
				manifestAttributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION.toString())));

		if (null != updateCnf) {
			this.logger.info(Messages.getFormattedString("DbIntegrity.listener.updateName",
					updateCnf.getProperty("updateName")));
		}

		// A negative count gets its own message without the number; zero is logged as an ordinary
		// count.
		if (0 > rowCount) {
			this.logger.info(Messages.getFormattedString("DbIntegrity.listener.table.found.invalid.row.count", tableName,
					this.tablesToCheckCounter, this.tablesToCheckCount));
		} else {
			this.logger.info(Messages.getFormattedString("DbIntegrity.listener.table.found", tableName, rowCount,
					this.tablesToCheckCounter, this.tablesToCheckCount));
		}
	}

	
	@Override
	public void tableNotFound(final String tableName, final Attributes manifestAttributes, final Properties updateCnf) {
		this.tablesToCheckCounter++;

		this.logger.info(Messages.getFormattedString("DbIntegrity.listener.implementationVersion",
				manifestAttributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION.toString())));
		
		if (null != updateCnf) {
			this.logger.info(Messages.getFormattedString("DbIntegrity.listener.updateName",
					updateCnf.getProperty("updateName")));
		}

		// Logged at ERROR so it survives the filter applied when the report level is not full,
		// while the version and update lines above are dropped.
		this.logger.error(Messages.getFormattedString(
				"DbIntegrity.listener.table.not.found",
				tableName, this.tablesToCheckCounter, this.tablesToCheckCount));
	}

	
	@Override
	public void columnFound(final String tableName, final String columnName) {
		this.logger.info(this.indentation + Messages.getFormattedString("DbIntegrity.listener.column.found", columnName));
	}

	
	@Override
	public void columnNotFound(final String tableName, final String columnName) {
		// If the level is at INFO, the statement will be logged as it is. Else, the statement will be enriched with the table name, column name and level.
	    if (this.logger.isInfoEnabled()) {
            this.logger.error(this.indentation + Messages.getFormattedString("DbIntegrity.listener.column.not.found", columnName));
	    } else {
            // Taken when INFO is disabled: the table lines are filtered out, so this message names
            // the table itself.
            this.logger.error(this.indentation + Messages.getFormattedString("DbIntegrity.listener.column.not.found.level.error", tableName, columnName));
	    }
	}

	
	/**
	 * equalColumnDataTypes
	 * 
	 * @param tableName - table name
	 * @param columnName - column name
	 * @param type - expected column data type
	 * 
	 * @see com.zallador.caf.shared.diagnostics.dbintegrity.report.ReportListener
	 */
	@Override
	public void equalColumnDataTypes(final String tableName, final String columnName, final Object type) {
		// Two indents nest the type under its column line.
		this.logger.info(this.indentation + this.indentation + Messages.getFormattedString("DbIntegrity.listener.data.type.matched", type));
	}

	
	/**
	 * differentColumnDataTypes
	 * 
	 * @param tableName - table name
	 * @param columnName - column name
	 * @param expectedType - expected column data type
	 * @param actualType - actual column data type
	 * 
	 * @see com.zallador.caf.shared.diagnostics.dbintegrity.report.ReportListener
	 */
	@Override
	public void differentColumnDataTypes(final String tableName, final String columnName, final Object expectedType, final Object actualType) {
		// If the level is at INFO, the statement will be logged as it is. Else, the statement will be enriched with the table name, column name and level.
	    if (this.logger.isInfoEnabled()) {
            this.logger.error(this.indentation + this.indentation + 
                    Messages.getFormattedString("DbIntegrity.listener.data.type.not.matched", expectedType, actualType));
	    } else {
            this.logger.error(this.indentation + this.indentation + 
                    Messages.getFormattedString("DbIntegrity.listener.data.type.not.matched.level.error", 
                    		tableName, columnName, expectedType, actualType));
	    }
	}

	
	/**
	 * Set the desired level for the logger of the specified name.
	 * 
	 * @param inLoggerName - logger name
	 * @param inLevel - logging level
	 */
    public static void setLoggerLevel(final String inLoggerName, final Level inLevel) {
        final LoggerContext log4jCtx = (LoggerContext) LogManager.getContext(false);
        final Configuration config = log4jCtx.getConfiguration();
        LoggerConfig logCfg = config.getLoggerConfig(inLoggerName);
        
        // No configuration of this exact name exists. A new one is created rather than changing
        // the ancestor's level, which would affect every logger inheriting it. It has no appenders
        // and is made additive afterwards.
        if (!logCfg.getName().equals(inLoggerName)) {
            final AppenderRef[] refs = new AppenderRef[0];
            logCfg = LoggerConfig.createLogger(false, inLevel, inLoggerName, "true", refs, (Property[]) null, config, (Filter) null);
            config.addLogger(inLoggerName, logCfg);
            logCfg.start();
            logCfg.setAdditive(true);
        } else {
            logCfg.setLevel(inLevel);
        }

        // Without this, existing Logger instances keep their old level.
        log4jCtx.updateLoggers();
    }

	
}
