package com.zallador.caf.shared.diagnostics.threaddump.logging.renderer;

import com.zallador.caf.shared.diagnostics.threaddump.logging.RunConfig;

import java.lang.management.LockInfo;
import java.lang.management.ThreadInfo;
import java.util.List;

/**
 * Renders a thread dump the way jstack prints one: a header with the JVM, then each thread's name, id, priority,
 * state, the lock it waits for and its stack.
 */
public class JStackLogRenderer extends LogRenderer {

    public JStackLogRenderer(RunConfig runCfg) {
        super(runCfg);
    }

    @Override
    protected String render(List<ThreadInfo> threads) {
        StringBuilder out = new StringBuilder();
        out.append("Full thread dump ").append(getRunConfig().getJVMSignature()).append(':').append(NEW_LINE);
        for (ThreadInfo thread : threads) {
            out.append(NEW_LINE).append('"').append(thread.getThreadName()).append("\" #").append(thread.getThreadId());
            if (thread.isDaemon()) {
                out.append(" daemon");
            }
            out.append(" prio=").append(thread.getPriority()).append(NEW_LINE);
            out.append("   java.lang.Thread.State: ").append(thread.getThreadState()).append(NEW_LINE);
            StackTraceElement[] stack = thread.getStackTrace();
            // The lock line goes right after the top frame, as jstack prints it. A thread with an
            // empty stack gets no lock line.
            for (int i = 0; i < stack.length; ++i) {
                out.append("\tat ").append(stack[i]).append(NEW_LINE);
                if (0 == i) {
                    appendLock(out, thread);
                }
            }
        }
        return out.toString();
    }

    /**
     * Appends the lock that the thread waits for, below its top frame, with the lock's owner.
     */
    private void appendLock(StringBuilder out, ThreadInfo thread) {
        LockInfo lock = thread.getLockInfo();
        // A thread that is not waiting on anything gets no lock line.
        if (null == lock) {
            return;
        }
        // BLOCKED means the thread is waiting to enter a monitor. Other states that hold a lock
        // are waiting on it, as in Object.wait.
        out.append(Thread.State.BLOCKED == thread.getThreadState() ? "\t- waiting to lock " : "\t- waiting on ")
                .append(String.format("<0x%08x> (a %s)", lock.getIdentityHashCode(), lock.getClassName()));
        // The owner part is added only when some thread holds the lock.
        if (null != thread.getLockOwnerName()) {
            out.append(" owned by \"").append(thread.getLockOwnerName()).append("\" #").append(thread.getLockOwnerId());
        }
        out.append(NEW_LINE);
    }
}
