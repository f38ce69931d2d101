package com.talrero.caf.faces.context.inproc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.ReadListener;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * An HTTP request made in memory by code of the process rather than by a browser: a GET of the root path of
 * http://localhost with no headers, cookies, parameters, body or user. It holds its own attributes, locale and
 * character encoding, and an in-memory session (an InprocServletSession) once one is asked for.
 */
public class InprocServletRequest implements HttpServletRequest {
    /**
     * Used as the server name, the local name and the remote host; SERVER_PORT is both the server
     * and the local port, so the request looks as if it came from and went to the same machine.
     */
    private static final String SERVER_NAME = "localhost";
    private static final int SERVER_PORT = 80;
    private static final String LOOPBACK_ADDRESS = "127.0.0.1";

    /**
     * Null until getSession(true) is first called; changeSessionId casts it to
     * InprocServletSession, so a subclass that sets it must store that type.
     */
    protected HttpSession m_session;

    /**
     * ConcurrentHashMap takes no null keys or values, so a null name throws NullPointerException,
     * and a null value has to go through removeAttribute instead of put.
     */
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    /**
     * Starts as the JVM default locale read when the request is built; volatile so a locale set on
     * one thread is seen by others.
     */
    private volatile Locale locale = Locale.getDefault();
    /**
     * Null until setCharacterEncoding succeeds, meaning no encoding was declared.
     */
    private volatile String characterEncoding;

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public Enumeration<Locale> getLocales() {
        // Always exactly one element, the current locale, because the request has no
        // Accept-Language header to offer more.
        return Collections.enumeration(Collections.singletonList(getLocale()));
    }

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    /**
     * @throws UnsupportedEncodingException when the Java platform has no such encoding
     */
    public void setCharacterEncoding(String env) throws UnsupportedEncodingException {
        // Charset.isSupported throws IllegalArgumentException for a null name and
        // IllegalCharsetNameException for a malformed one, so only a legal but unknown name
        // reaches UnsupportedEncodingException.
        if (!Charset.isSupported(env)) {
            throw new UnsupportedEncodingException(env);
        }
        characterEncoding = env;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Enumeration<String> getAttributeNames() {
        // Enumerates the live key set, whose iterator is weakly consistent: attributes added or
        // removed meanwhile do not raise ConcurrentModificationException.
        return Collections.enumeration(attributes.keySet());
    }

    /**
     * Sets the attribute; a null value removes it.
     */
    public void setAttribute(String name, Object value) {
        if (value == null) {
            removeAttribute(name);
        } else {
            attributes.put(name, value);
        }
    }

    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    /**
     * @return the request's session, made when there is none yet (getSession(true))
     */
    public HttpSession getSession() {
        return getSession(true);
    }

    /**
     * @return the request's session; a new InprocServletSession when there is none and create is true, else null
     */
    public HttpSession getSession(boolean create) {
        // The first call with create true makes the session, and later calls return that same
        // object; getSession(false) before then returns null.
        if (m_session == null && create) {
            m_session = new InprocServletSession();
        }
        return m_session;
    }

    /**
     * @throws IllegalStateException when the request has no session
     */
    public String changeSessionId() {
        if (m_session == null) {
            throw new IllegalStateException("The request has no session");
        }
        // The session itself generates the new id and returns it.
        return ((InprocServletSession) m_session).changeId();
    }

    public String getRequestedSessionId() {
        return null;
    }

    public boolean isRequestedSessionIdValid() {
        return false;
    }

    public boolean isRequestedSessionIdFromCookie() {
        return false;
    }

    public boolean isRequestedSessionIdFromURL() {
        return false;
    }

    @Deprecated
    public boolean isRequestedSessionIdFromUrl() {
        return isRequestedSessionIdFromURL();
    }

    /**
     * @return the servlet context of the request's session, or null without one
     */
    public ServletContext getServletContext() {
        // Borrowed from the session because the request holds no context of its own; getRealPath
        // inherits the same null before a session exists.
        return (m_session != null) ? m_session.getServletContext() : null;
    }

    public String getMethod() {
        return "GET";
    }

    public String getScheme() {
        return "http";
    }

    public String getProtocol() {
        return "HTTP/1.1";
    }

    public boolean isSecure() {
        return false;
    }

    public String getServerName() {
        return SERVER_NAME;
    }

    public int getServerPort() {
        return SERVER_PORT;
    }

    public String getLocalName() {
        return SERVER_NAME;
    }

    public String getLocalAddr() {
        return LOOPBACK_ADDRESS;
    }

    public int getLocalPort() {
        return SERVER_PORT;
    }

    public String getRemoteAddr() {
        return LOOPBACK_ADDRESS;
    }

    public String getRemoteHost() {
        return SERVER_NAME;
    }

    /** @return -1: the request did not come over the network */
    public int getRemotePort() {
        // Local and server ports are 80, while the remote port is -1 because there is no remote
        // socket.
        return -1;
    }

    public String getContextPath() {
        return "";
    }

    public String getServletPath() {
        return "";
    }

    public String getPathInfo() {
        return null;
    }

    public String getPathTranslated() {
        return null;
    }

    public String getQueryString() {
        return null;
    }

    /** @return the context path followed by / */
    public String getRequestURI() {
        // With the empty context path this is "/".
        return getContextPath() + "/";
    }

    public StringBuffer getRequestURL() {
        return new StringBuffer(getScheme()).append("://").append(getServerName()).append(getRequestURI());
    }

    public String getHeader(String name) {
        return null;
    }

    public Enumeration<String> getHeaders(String name) {
        return Collections.emptyEnumeration();
    }

    public Enumeration<String> getHeaderNames() {
        return Collections.emptyEnumeration();
    }

    public int getIntHeader(String name) {
        // -1 is the servlet API's answer for an absent header; getDateHeader below follows the
        // same rule.
        return -1;
    }

    public long getDateHeader(String name) {
        return -1;
    }

    public Cookie[] getCookies() {
        // Null, not an empty array, is what the servlet API returns when a request carries no
        // cookies.
        return null;
    }

    public String getParameter(String name) {
        return null;
    }

    public Enumeration<String> getParameterNames() {
        return Collections.emptyEnumeration();
    }

    public String[] getParameterValues(String name) {
        return null;
    }

    public Map<String, String[]> getParameterMap() {
        return Collections.emptyMap();
    }

    public int getContentLength() {
        // -1 means the length is unknown, which is consistent with there being no Content-Type.
        return -1;
    }

    public long getContentLengthLong() {
        return -1;
    }

    public String getContentType() {
        return null;
    }

    /** @return an empty body */
    public ServletInputStream getInputStream() throws IOException {
        // Each call builds a fresh empty stream, so read returns -1 at once and isFinished is true
        // from the start.
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[0]);
        return new ServletInputStream() {
            public int read() {
                return in.read();
            }

            public boolean isFinished() {
                return in.available() == 0;
            }

            public boolean isReady() {
                return true;
            }

            public void setReadListener(ReadListener listener) {
                // A read listener belongs only to non-blocking reads in an async request, which
                // this request never starts.
                throw new IllegalStateException("The request is not asynchronous");
            }
        };
    }

    /** @return an empty body */
    public BufferedReader getReader() throws IOException {
        // Decodes as UTF-8 whatever characterEncoding is set, which makes no difference for an
        // empty body.
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(new byte[0]), StandardCharsets.UTF_8));
    }

    public String getAuthType() {
        return null;
    }

    public String getRemoteUser() {
        return null;
    }

    public Principal getUserPrincipal() {
        return null;
    }

    public boolean isUserInRole(String role) {
        return false;
    }

    /** @return false: no one can be asked to sign in */
    public boolean authenticate(HttpServletResponse response) throws IOException, ServletException {
        return false;
    }

    public void login(String username, String password) throws ServletException {
        throw new ServletException("No sign-in for a request made in the process");
    }

    /**
     * Nothing to undo, because the request never has a user.
     */
    public void logout() throws ServletException {
    }

    public Collection<Part> getParts() throws IOException, ServletException {
        throw new ServletException("The request is not multipart/form-data");
    }

    public Part getPart(String name) throws IOException, ServletException {
        throw new ServletException("The request is not multipart/form-data");
    }

    public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) throws IOException, ServletException {
        throw new ServletException("A request made in the process cannot be upgraded");
    }

    /** @return null: there is no container to dispatch to */
    public RequestDispatcher getRequestDispatcher(String path) {
        return null;
    }

    @Deprecated
    public String getRealPath(String path) {
        // Resolved through the session's servlet context, so the path is null until a session
        // exists.
        return (getServletContext() != null) ? getServletContext().getRealPath(path) : null;
    }

    public AsyncContext startAsync() {
        throw new IllegalStateException("The request is not asynchronous");
    }

    public AsyncContext startAsync(ServletRequest request, ServletResponse response) {
        throw new IllegalStateException("The request is not asynchronous");
    }

    public boolean isAsyncStarted() {
        return false;
    }

    public boolean isAsyncSupported() {
        return false;
    }

    public AsyncContext getAsyncContext() {
        throw new IllegalStateException("The request is not asynchronous");
    }

    public DispatcherType getDispatcherType() {
        // REQUEST because the request comes straight from its maker, not through a forward,
        // include or error dispatch.
        return DispatcherType.REQUEST;
    }
}
