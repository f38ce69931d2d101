package com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j;

import java.io.Serializable;
import java.util.Date;

/**
 * A log event in plain text format.
 * Use the default constructor if the date/time is missing in the plain text log file.
 */
public class PlainTextEvent implements Serializable {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 4476015818185102672L;

    /**
     * Stays null when the no-argument constructor is used.
     */
    private Date dateTime_;

    private StringBuilder message_ = new StringBuilder();

    private StringBuilder exception_ = new StringBuilder(0);

    private String type_;

    private String component_;

    /**
     * Both line numbers start at -1 until they are set. An ID taken before then is "-1-1".
     */
    private int startLine_ = -1;

    private int endLine_ = -1;

    /**
     * Filled lazily by getID and then kept.
     */
    private String id = null;


    public PlainTextEvent() {
    // do nothing

    }

    /**
     * @return the component_
     */
    public String getComponent() {
        return component_;
    }

    /**
     * @param component
     *            the component_ to set
     */
    public void setComponent(String component) {
        this.component_ = component;
    }


    /**
     * @param dateTime
     *            The logging date/time
     */
    public PlainTextEvent(Date dateTime) {
        dateTime_ = dateTime;
    }

    /**
     * @param message
     *            to append
     */
    public void appendMessage(String message) {
        message_.append(message);
    }


    /**
     * @param messageType
     *            to set
     */
    public void setMessageType(String messageType) {
        this.type_ = messageType;
    }

    /**
     * @return the dateTime_
     */
    public Date getDate() {
        return dateTime_;
    }

    /**
     * @return the message_
     */
    public String getMessage() {
        return message_.toString();
    }

    /**
     * @return the type_
     */
    public String getMessageType() {
        return type_;
    }

    public void clearMessage() {
        // Replaces the builder instead of clearing it, so text already taken through getMessage is
        // not affected.
        message_ = new StringBuilder();

    }

    /**
     * @return the collected stack trace text
     */
    public String getStackTrace() {
        return exception_.toString();
    }

    public void clearStackTrace() {
        exception_ = new StringBuilder();

    }

    /**
     * @param stacktraceString
     *            text to append to the stack trace
     */
    public void appendToStackTrace(String stacktraceString) {
        exception_.append(stacktraceString);

    }

    /**
     * @return the startLine_
     */
    public int getStartLine() {
        return startLine_;
    }

    /**
     * @param startLine
     *            the startLine_ to set
     */
    public void setStartLine(int startLine) {
        startLine_ = startLine;
    }

    /**
     * @return the endLine_
     */
    public int getEndLine() {
        return endLine_;
    }

    /**
     * @param endLine
     *            the endLine_ to set
     */
    public void setEndLine(int endLine) {
        endLine_ = endLine;
    }


    /**
     * Method determines the event ID
     * 
     * @return ID of the current event
     */
    public String getID() {
        // The ID is computed once and cached. Changing the start or end line afterwards does not
        // change the ID that is returned.
        if (this.id == null) {
            this.id = generateID();
        }
        return this.id;
    }

    /**
     * Create event ID from the start and end line numbers
     * 
     * @return generated ID
     */
    private String generateID() {
        StringBuilder idBuilder = new StringBuilder();
        idBuilder.append(this.getStartLine());
        idBuilder.append(this.getEndLine());
        return idBuilder.toString();
    }
}
