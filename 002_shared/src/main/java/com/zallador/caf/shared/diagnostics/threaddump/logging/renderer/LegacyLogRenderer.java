package com.zallador.caf.shared.diagnostics.threaddump.logging.renderer;

import com.zallador.caf.shared.diagnostics.threaddump.logging.RunConfig;

import java.lang.management.ThreadInfo;
import java.util.List;

/**
 * Renders a thread dump in the legacy format: per thread one line with its name, id, state and the lock it waits for
 * with the lock's owner, then its stack.
 */
public class LegacyLogRenderer extends LogRenderer {

    public LegacyLogRenderer(RunConfig runCfg) {
        super(runCfg);
    }

    @Override
    protected String render(List<ThreadInfo> threads) {
        StringBuilder out = new StringBuilder();
        for (ThreadInfo thread : threads) {
            out.append('"').append(thread.getThreadName()).append("\" Id=").append(thread.getThreadId()).append(' ')
                    .append(thread.getThreadState());
            if (null != thread.getLockName()) {
                out.append(" on ").append(thread.getLockName());
            }
            if (null != thread.getLockOwnerName()) {
                out.append(" owned by \"").append(thread.getLockOwnerName()).append("\" Id=")
                        .append(thread.getLockOwnerId());
            }
            out.append(NEW_LINE);
            appendStack(out, thread);
            out.append(NEW_LINE);
        }
        return out.toString();
    }
}
