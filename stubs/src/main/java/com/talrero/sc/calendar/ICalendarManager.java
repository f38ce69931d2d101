/*
 * Stand-in for the portal server's (MWS) business calendar service: finds the workday calendars.
 */
package com.talrero.sc.calendar;

public interface ICalendarManager extends AutoCloseable {
    String getDefaultCalendarID() throws CalendarException;

    /**
     * @return the workday calendar (an IWorkdayCalendar) of the ID, or null
     */
    Object getCalendarByID(String id) throws CalendarException;

    /**
     * @return the workday calendar (an IWorkdayCalendar) of the alias, or null
     */
    Object getCalendarByAlias(String alias) throws CalendarException;

    void close() throws CalendarException;
}
