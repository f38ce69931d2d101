/*
 * Stand-in for the portal server's (MWS) business calendar service: the calendar system.
 */
package com.talrero.sc.calendar;

import java.util.Date;

public interface ICalendarSystem {
    ICalendarManager getCalendarManager() throws CalendarException;

    /**
     * @param base the date the evaluations start from
     * @param corporate the corporate workday calendar
     * @param personal the personal workday calendar, or null
     * @return an evaluator of the working time both calendars give
     */
    ICalendarEvaluator getCalendarEvaluator(Date base, IWorkdayCalendar corporate, IWorkdayCalendar personal)
            throws CalendarException;
}
