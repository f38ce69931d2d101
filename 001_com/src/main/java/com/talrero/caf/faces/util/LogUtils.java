package com.talrero.caf.faces.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs for the CAF faces classes at a given level.
 */
public class LogUtils {
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_WARN = 3;

    private static final Logger log = LoggerFactory.getLogger(LogUtils.class);

    private LogUtils() {
    }

    /**
     * Logs the throwable as an error.
     */
    public static void log(Throwable t) {
        // A throwable without a message is logged with the text "null".
        log.error(String.valueOf(t.getMessage()), t);
    }

    public static void log(int level, String msg) {
        log(level, msg, null);
    }

    /**
     * @param level LEVEL_DEBUG, LEVEL_WARN; any other level logs an error
     */
    public static void log(int level, String msg, Throwable t) {
        // Levels other than these two constants, 2 included, fall through to error.
        if (level == LEVEL_DEBUG) {
            log.debug(msg, t);
        } else if (level == LEVEL_WARN) {
            log.warn(msg, t);
        } else {
            log.error(msg, t);
        }
    }
}
