package com.zallador.caf.shared.diagnostics.threaddump.logging;

import com.zallador.caf.shared.diagnostics.threaddump.logging.renderer.LogRendererFactory;
import com.zallador.caf.shared.diagnostics.threaddump.model.ThreadingInfo;

import java.util.List;

import javax.management.openmbean.CompositeData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ThreadingInfoLogger class is an abstract class which is extended by sub
 * classes to perform the threading information logs. The sub classes
 * AllThreadsLogger logs all the threads of a JVM and DeadlockedThreadsLogger
 * logs the threads in dead locked state of a JVM.
 */
public abstract class ThreadingInfoLogger {
    private static final Logger logger = LogManager.getLogger(ThreadingInfoLogger.class);

    private ThreadingInfo mThreadingInfo = null;
    private RunConfig runCfg = null;

    public ThreadingInfoLogger(RunConfig runCfg) {
        this.runCfg = runCfg;
    }

    protected Logger getLogger() {
        return logger;
    }

    /**
     * Created once on first use and then cached, so log() and the subclass getThreadIds() share
     * one ThreadingInfo. If create throws, the field stays null and the next call tries again.
     */
    protected ThreadingInfo getThreadingInfo() throws Exception {
        if (mThreadingInfo == null) {
            mThreadingInfo = ThreadingInfo.create(runCfg);
        }
        return mThreadingInfo;
    }

    /**
     * getThreadingInfo runs before getThreadIds, so a failure to create the info propagates to the
     * caller here. Otherwise the subclasses would swallow it into an empty id array.
     */
    public void log() throws Exception {
        Logger log = getLogger();
        ThreadingInfo threadingInfo = getThreadingInfo();
        long[] threadIds = getThreadIds();
        List<CompositeData> result = threadingInfo.getThreadsInfo(threadIds);
        // Only a null result selects the no-info message; an empty list still goes to the
        // renderer.
        if (result != null) {
            LogRendererFactory.createLogRenderer(runCfg).log(log, result);
        } else {
            log.info(getNoInfoMessage());
        }
    }

    protected abstract long[] getThreadIds();

    protected abstract String getNoInfoMessage();
}
