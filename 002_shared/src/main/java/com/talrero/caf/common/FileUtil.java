package com.talrero.caf.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class FileUtil {
    private FileUtil() {
    }

    /**
     * Copies everything {@code in} holds to {@code out}; neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Reads to the end of the stream; out is flushed but left open.
        in.transferTo(out);
        out.flush();
    }

    /**
     * Reads the whole stream; the stream is not closed.
     */
    public static byte[] getContentToBytes(InputStream in) throws IOException {
        // The whole content is held in memory.
        return in.readAllBytes();
    }
}
