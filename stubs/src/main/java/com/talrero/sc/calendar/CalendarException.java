/*
 * Stand-in for the portal server's (MWS) business calendar service: its error.
 */
package com.talrero.sc.calendar;

public class CalendarException extends Exception {
    private static final long serialVersionUID = 1L;

    public CalendarException(String msg) {
        super(msg);
    }
}
