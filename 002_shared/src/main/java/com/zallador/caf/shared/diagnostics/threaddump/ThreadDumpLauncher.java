package com.zallador.caf.shared.diagnostics.threaddump;

import com.zallador.caf.shared.diagnostics.threaddump.logging.ThreadingInfoLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main entry point to generate thread dump. This class accepts the command
 * line parameter which identifies the threads to generate dump and logs the
 * thread dump information.
 */
public class ThreadDumpLauncher {
    private static final Logger logger = LoggerFactory.getLogger(ThreadDumpLauncher.class);

    /**
     * Catching Throwable means even errors, not just exceptions, are logged here rather than
     * escaping main.
     */
    public static void main(String[] args) {
        try {
            (new ThreadDumpLauncher()).start(args);
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
        }

    }

    public void start(String[] args) {
        com.zallador.caf.shared.diagnostics.threaddump.logging.LoggerFactory loggerFactory = new com.zallador.caf.shared.diagnostics.threaddump.logging.LoggerFactory();
        try {
            // A null logger means the factory has already printed help or a message, so there is
            // nothing to log.
            ThreadingInfoLogger logger = loggerFactory.createLogger(args);
            if (logger != null) {
                logger.log();
            }
        } catch (Exception e) {
            ThreadDumpLauncher.logger.error(e.getLocalizedMessage(), e);
        }
    }
}
