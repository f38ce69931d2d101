/*
 * CAF: an event of a calendar, as a calendar table shows it. It stands in stubs, below 001_com, because the stand-in
 * calendar service (com.talrero.sc.calendar.impl.UserCalendarEventProvider) hands out its events.
 */
package com.talrero.caf.faces.data.calendar;

import java.util.Date;

public interface ICalendarEvent {
    String getTitle();

    Date getStartDate();

    Date getEndDate();
}
