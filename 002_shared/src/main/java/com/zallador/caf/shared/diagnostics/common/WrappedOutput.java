/*
 * Sends report lines either to an output stream or to a Log4j logger, depending on which
 * constructor was used. Each constructor sets only one target, so the other stays null. The print
 * stream takes precedence when present, and lines sent to a logger go out at info level.
 */
package com.zallador.caf.shared.diagnostics.common;

import com.zallador.caf.shared.diagnostics.Messages;

import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.logging.log4j.Logger;

public class WrappedOutput {
    private static final String NEW_LINE = System.getProperty("line.separator"); //$NON-NLS-1$
    private PrintStream printStream = null;
    private Logger logger = null;


    public WrappedOutput(OutputStream os) {
        printStream = new PrintStream(os);
    }

    public WrappedOutput(Logger logger) {
        this.logger = logger;
    }

    public void outputLine(String line) {
        if (null != printStream) {
            printStream.println(line);
        } else {
            if (null != logger) {
                logger.info(line);
            } else {
                // Reached only when the logger constructor was given null, since the stream
                // constructor always leaves a print stream behind.
                throw new RuntimeException(Messages.getString("POP.101.0013.com.zallador.caf.shared.diagnostics")); //$NON-NLS-1$
            }
        }
    }

    public void outputEmptyLine() {
        if (null != printStream) {
            printStream.println();
        } else {
            if (null != logger) {
                // The logger has no blank-line call, so the platform line separator is logged as
                // the message instead.
                logger.info(NEW_LINE);
            } else {
                throw new RuntimeException(Messages.getString("POP.101.0013.com.zallador.caf.shared.diagnostics")); //$NON-NLS-1$
            }
        }
    }

}
