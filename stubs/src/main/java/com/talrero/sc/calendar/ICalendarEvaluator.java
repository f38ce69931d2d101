/*
 * Stand-in for the portal server's (MWS) business calendar service: computes dates in working time.
 */
package com.talrero.sc.calendar;

import java.util.Date;

public interface ICalendarEvaluator {
    /**
     * @return the workday of the date's day, or the next one when that day is none
     */
    IWorkday getWorkday(Date date) throws CalendarException;

    /**
     * @return the first workday after the date's day
     */
    IWorkday getNextWorkday(Date date) throws CalendarException;

    /**
     * @return the date moved by that many workdays (back when negative), at the same time of day
     */
    Date addWorkdays(Date date, int days) throws CalendarException;

    /**
     * @return the date moved by that many hours of working time (back when negative)
     */
    Date addWorkhours(Date date, int hours) throws CalendarException;

    /**
     * @return the date moved by that many minutes of working time (back when negative)
     */
    Date addWorkminutes(Date date, int minutes) throws CalendarException;
}
