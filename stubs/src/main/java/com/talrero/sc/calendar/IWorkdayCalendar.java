/*
 * Stand-in for the portal server's (MWS) business calendar service: a workday calendar (its workdays, working hours
 * and holidays).
 */
package com.talrero.sc.calendar;

public interface IWorkdayCalendar {
}
