/*
 * Captures a servlet response in memory. Headers go into a map keyed by lower-cased name. Bytes
 * written through either the output stream or the writer (only one per response) land in one
 * shared byte buffer. Committing cannot be undone: flushBuffer, sendError and sendRedirect set it.
 * After that, resetBuffer, reset, setBufferSize, sendError and sendRedirect throw, and setStatus
 * does nothing. State is read and changed under the instance's monitor.
 */
package com.talrero.caf.faces.context.inproc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * An HTTP response kept in memory, for a request made in the process rather than by a browser: the status, headers
 * and body written to it, which nothing sends anywhere. It is committed once flushed, or by an error or
 * a redirect.
 */
public class InprocServletResponse implements HttpServletResponse {
    /**
     * Reported by getCharacterEncoding, and so used by getWriter, while no encoding has been set.
     */
    private static final String DEFAULT_ENCODING = "ISO-8859-1";

    /**
     * Keys are header names lower-cased with Locale.ROOT, so lookups ignore case. The
     * LinkedHashMap keeps names in the order first added, and each list keeps its values in the
     * order added.
     */
    private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private int status = SC_OK;
    private String contentType;
    private String characterEncoding;
    private Locale locale = Locale.getDefault();
    /**
     * Only stored and reported; nothing written to the body is limited by it.
     */
    private int bufferSize = 8192;
    /**
     * Set by flushBuffer, sendError and sendRedirect and never cleared, not even by reset.
     */
    private boolean committed;
    /**
     * At most one of outputStream and writer is ever created; each getter throws once the other
     * exists.
     */
    private ServletOutputStream outputStream;
    private PrintWriter writer;

    /**
     * Adds the cookie's name and value as a Set-Cookie header.
     */
    public void addCookie(Cookie cookie) {
        addHeader("Set-Cookie", cookie.getName() + "=" + cookie.getValue());
    }

    public synchronized boolean containsHeader(String name) {
        return headers.containsKey(name.toLowerCase(Locale.ROOT));
    }

    public synchronized String getHeader(String name) {
        List<String> values = headers.get(name.toLowerCase(Locale.ROOT));
        // Returns the first value added under the name. A stored list is never empty, because
        // addHeader creates and fills it in one step and setHeader removes the whole entry.
        return (values != null) ? values.get(0) : null;
    }

    public synchronized Collection<String> getHeaders(String name) {
        List<String> values = headers.get(name.toLowerCase(Locale.ROOT));
        // A copy, so the caller cannot change the stored values through it.
        return (values != null) ? new ArrayList<String>(values) : Collections.<String> emptyList();
    }

    public synchronized Collection<String> getHeaderNames() {
        // Names come back lower-cased, as stored: Content-Type is listed as content-type.
        return new ArrayList<String>(headers.keySet());
    }

    public synchronized void setHeader(String name, String value) {
        // Dropping all earlier values first makes this a replace; addHeader then starts a fresh
        // one-element list.
        headers.remove(name.toLowerCase(Locale.ROOT));
        addHeader(name, value);
    }

    public synchronized void addHeader(String name, String value) {
        headers.computeIfAbsent(name.toLowerCase(Locale.ROOT), n -> new ArrayList<String>()).add(value);
    }

    public void setIntHeader(String name, int value) {
        setHeader(name, String.valueOf(value));
    }

    public void addIntHeader(String name, int value) {
        addHeader(name, String.valueOf(value));
    }

    public void setDateHeader(String name, long date) {
        setHeader(name, httpDate(date));
    }

    public void addDateHeader(String name, long date) {
        addHeader(name, httpDate(date));
    }

    /** @return the URL as it is: the session is never kept in URLs */
    public String encodeURL(String url) {
        return url;
    }

    public String encodeRedirectURL(String url) {
        return url;
    }

    @Deprecated
    public String encodeUrl(String url) {
        return encodeURL(url);
    }

    @Deprecated
    public String encodeRedirectUrl(String url) {
        return encodeRedirectURL(url);
    }

    public synchronized void sendError(int sc, String msg) throws IOException {
        // Throws once committed; otherwise the body written so far is discarded before the status
        // is set.
        checkNotCommitted();
        resetBuffer();
        status = sc;
        committed = true;
    }

    public void sendError(int sc) throws IOException {
        sendError(sc, null);
    }

    public synchronized void sendRedirect(String location) throws IOException {
        checkNotCommitted();
        resetBuffer();
        status = SC_FOUND;
        // Stored under the key location, since header names are lower-cased.
        setHeader("Location", location);
        committed = true;
    }

    public synchronized void setStatus(int sc) {
        // After commit, the status stays as sendError or sendRedirect left it, or as it was when
        // flushBuffer ran.
        if (!committed) {
            status = sc;
        }
    }

    @Deprecated
    public void setStatus(int sc, String sm) {
        setStatus(sc);
    }

    public synchronized int getStatus() {
        return status;
    }

    public synchronized String getContentType() {
        // With type text/html and encoding UTF-8 this gives text/html;charset=UTF-8. With no
        // encoding set it gives just text/html, not the ISO-8859-1 default.
        return (contentType == null || characterEncoding == null) ? contentType
                : contentType + ";charset=" + characterEncoding;
    }

    /**
     * Sets the content type; a charset parameter in it sets the character encoding.
     */
    public synchronized void setContentType(String type) {
        if (type == null) {
            contentType = null;
            return;
        }
        // Splits at most once on the charset parameter: text/html; charset=UTF-8 yields text/html
        // and UTF-8. The match is case-sensitive, and anything before the parameter stays in the
        // type.
        String[] parts = type.split(";\\s*charset=", 2);
        contentType = parts[0].trim();
        if (parts.length > 1) {
            setCharacterEncoding(parts[1].trim());
        }
    }

    public synchronized String getCharacterEncoding() {
        return (characterEncoding != null) ? characterEncoding : DEFAULT_ENCODING;
    }

    /**
     * Sets the character encoding, unless the writer is already in use.
     */
    public synchronized void setCharacterEncoding(String charset) {
        // Once the writer exists its encoding is fixed, so a later change would no longer describe
        // the bytes it writes into the body.
        if (writer == null) {
            characterEncoding = charset;
        }
    }

    public synchronized Locale getLocale() {
        return locale;
    }

    public synchronized void setLocale(Locale loc) {
        locale = loc;
    }

    public void setContentLength(int len) {
        // Widened to long and kept only as a header; it is not compared with the body's length.
        setContentLengthLong(len);
    }

    public void setContentLengthLong(long len) {
        setHeader("Content-Length", String.valueOf(len));
    }

    /**
     * @throws IllegalStateException when the writer is in use
     */
    public synchronized ServletOutputStream getOutputStream() throws IOException {
        if (writer != null) {
            throw new IllegalStateException("getWriter() has already been called");
        }
        if (outputStream == null) {
            // Each byte goes straight into the shared body buffer. isReady always answers true
            // because writing to memory does not block.
            outputStream = new ServletOutputStream() {
                public void write(int b) {
                    body.write(b);
                }

                public boolean isReady() {
                    return true;
                }

                public void setWriteListener(WriteListener listener) {
                    throw new IllegalStateException("The response is not asynchronous");
                }
            };
        }
        return outputStream;
    }

    /**
     * @return a writer in the character encoding
     * @throws IllegalStateException when the output stream is in use
     */
    public synchronized PrintWriter getWriter() throws IOException {
        if (outputStream != null) {
            throw new IllegalStateException("getOutputStream() has already been called");
        }
        if (writer == null) {
            // The encoding is fixed at the first call; an unknown charset name makes
            // Charset.forName throw an unchecked exception. OutputStreamWriter buffers, so
            // characters reach body only after a flush.
            writer = new PrintWriter(new OutputStreamWriter(body, Charset.forName(getCharacterEncoding())));
        }
        return writer;
    }

    public synchronized void setBufferSize(int size) {
        checkNotCommitted();
        bufferSize = size;
    }

    public synchronized int getBufferSize() {
        return bufferSize;
    }

    public synchronized void flushBuffer() throws IOException {
        // Pushes characters still buffered in the writer into body before marking the response
        // committed.
        if (writer != null) {
            writer.flush();
        }
        committed = true;
    }

    public synchronized void resetBuffer() {
        checkNotCommitted();
        // Flushing first stops characters still buffered in the writer from reaching body after
        // the reset.
        if (writer != null) {
            writer.flush();
        }
        body.reset();
    }

    /**
     * Clears the status, headers and body.
     */
    public synchronized void reset() {
        // Throws when committed, since resetBuffer checks. The locale and whichever of writer or
        // stream is in use are left as they are.
        resetBuffer();
        status = SC_OK;
        headers.clear();
        contentType = null;
        characterEncoding = null;
    }

    public synchronized boolean isCommitted() {
        return committed;
    }

    private void checkNotCommitted() {
        if (committed) {
            throw new IllegalStateException("The response has been committed");
        }
    }

    private static String httpDate(long date) {
        // A new formatter per call because SimpleDateFormat is not thread-safe. Locale.US and GMT
        // give dates in the HTTP form: 0 becomes Thu, 01 Jan 1970 00:00:00 GMT.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(date));
    }
}
