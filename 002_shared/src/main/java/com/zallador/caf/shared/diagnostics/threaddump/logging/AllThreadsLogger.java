/*
 * Supplies the base thread-dump logger with the ID of every thread in the target JVM, and with the
 * message to log when no thread information comes back.
 */
package com.zallador.caf.shared.diagnostics.threaddump.logging;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.threaddump.model.ThreadingInfo;

/**
 * AllThreadsLogger handles requests to log the thread dump for all the threads
 * running in a JVM
 */
public class AllThreadsLogger extends ThreadingInfoLogger {
    public AllThreadsLogger(RunConfig runCfg) {
        super(runCfg);
    }

    @Override
    protected long[] getThreadIds() {
        ThreadingInfo info;
        try {
            info = getThreadingInfo();
            if (info != null) {
                return info.findAllThreadIds();
            }

        } catch (Exception e) {
            getLogger().error(e);
        }
        // Reached when the info is null or fetching it failed; the caller gets an empty array
        // instead of null.
        return new long[0];
    }

    @Override
    protected String getNoInfoMessage() {
        return (Messages.getString("AllThreadsLogger.no.threads.info"));
    }
}
