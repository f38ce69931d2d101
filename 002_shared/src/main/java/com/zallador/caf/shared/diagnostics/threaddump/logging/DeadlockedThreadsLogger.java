package com.zallador.caf.shared.diagnostics.threaddump.logging;

import com.zallador.caf.shared.diagnostics.Messages;

/**
 * DeadlockedThreadsLogger handles requests to log the thread dump for all the
 * threads that are in deadlocked state in a JVM
 */
public class DeadlockedThreadsLogger extends ThreadingInfoLogger {
    public DeadlockedThreadsLogger(RunConfig runCfg) {
        super(runCfg);
    }

    @Override
    protected long[] getThreadIds() {
        // There is no null check here; a null info raises a NullPointerException, which ends up as
        // an empty id array.
        try {
            return getThreadingInfo().findMonitorDeadlockedThreads();
        } catch (Exception e) {
            getLogger().error(e);
            return new long[0];
        }
    }

    @Override
    protected String getNoInfoMessage() {
        return Messages.getString("DeadlockedThreadsLogger.no.deadlocked.info");
    }

}
