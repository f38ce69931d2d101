/*
 * Carries the results of one log analysis run: three report objects set after construction, and
 * the time span of the analysed events fixed when the holder is built. The report fields start
 * null and stay null until their setters are called, so readers must check them. The two
 * timestamps are final and cannot change once set.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer.helper;

import com.zallador.caf.shared.diagnostics.loganalyzer.model.loggerevent.LoggerEventReport;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.loglevel.LogLevelReport;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ComplexReport;

public class StatisticsDataHolder {

    private ComplexReport complexReport;

    private LogLevelReport logLevelReport;

    private LoggerEventReport loggerEventReport;

    private final long firstEventTimestamp;

    private final long lastEventTimestamp;

    /**
     * Both timestamps are kept as given; the constructor does not compare them, so callers must
     * pass them in the right order.
     */
    public StatisticsDataHolder(final long firstEventTimestamp, final long lastEventTimestamp) {
        this.firstEventTimestamp = firstEventTimestamp;
        this.lastEventTimestamp = lastEventTimestamp;
    }


    public ComplexReport getComplexReport() {
        return complexReport;
    }

    public void setComplexReport(final ComplexReport messageBasedReport) {
        this.complexReport = messageBasedReport;
    }

    public LogLevelReport getLogLevelReport() {
        return logLevelReport;
    }

    public void setLogLevelReport(final LogLevelReport logLevelReport) {
        this.logLevelReport = logLevelReport;
    }

    public LoggerEventReport getLoggerEventReport() {
        return loggerEventReport;
    }

    public void setLoggerEventReport(final LoggerEventReport loggerEventReport) {
        this.loggerEventReport = loggerEventReport;
    }

    public long getFirstEventTimestamp() {
        return firstEventTimestamp;
    }

    public long getLastEventTimestamp() {
        return lastEventTimestamp;
    }
}
