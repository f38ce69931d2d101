/*
 * Stand-in for the portal server's (MWS) business calendar service: how the calendar system is reached (in the same
 * process, or from another server); here both reach the one in-process system.
 */
package com.talrero.sc.calendar;

public enum Transport {
    INPROC, REMOTE
}
