/*
 * Unchecked, so provider methods can throw it without declaring it; it carries either a message or
 * an underlying cause.
 */
package com.talrero.caf.faces.data;

/**
 * A failure of a content provider.
 */
public class ContentProviderException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ContentProviderException(String msg) {
        super(msg);
    }

    public ContentProviderException(Throwable cause) {
        super(cause);
    }
}
