package com.zallador.caf.shared.diagnostics.threaddump.logging.renderer;

import com.zallador.caf.shared.diagnostics.threaddump.logging.RunConfig;

import java.lang.management.ThreadInfo;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.management.openmbean.CompositeData;

import org.apache.logging.log4j.Logger;

/**
 * Writes a thread dump, the ThreadInfo data read over JMX, in one format: through the logger handed in, or to the
 * output file of the run when one is given.
 */
public abstract class LogRenderer {
    protected static final String NEW_LINE = System.getProperty("line.separator");

    private final RunConfig runCfg;

    protected LogRenderer(RunConfig runCfg) {
        this.runCfg = runCfg;
    }

    protected RunConfig getRunConfig() {
        return runCfg;
    }

    public void log(Logger logger, List<CompositeData> threadsInfo) throws Exception {
        List<ThreadInfo> threads = new ArrayList<ThreadInfo>();
        for (CompositeData data : threadsInfo) {
            threads.add(ThreadInfo.from(data));
        }
        String dump = render(threads);
        if (null == runCfg.getOutputFile()) {
            logger.info(dump);
        } else {
            Files.write(Paths.get(runCfg.getOutputFile()), dump.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * @return the whole dump of the given threads in this renderer's format
     */
    protected abstract String render(List<ThreadInfo> threads) throws Exception;

    /**
     * Appends the stack frames of a thread, one "at" line each.
     */
    protected void appendStack(StringBuilder out, ThreadInfo thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            out.append("\tat ").append(frame).append(NEW_LINE);
        }
    }
}
