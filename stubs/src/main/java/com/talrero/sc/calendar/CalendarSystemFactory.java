/*
 * Stand-in for the portal server's (MWS) business calendar service: gives the calendar system, the stand-in's
 * in-process one (com.talrero.sc.calendar.impl.WorkdayCalendarSystem) whatever the transport.
 */
package com.talrero.sc.calendar;

import com.talrero.sc.calendar.impl.WorkdayCalendarSystem;

public class CalendarSystemFactory {
    private CalendarSystemFactory() {
    }

    public static ICalendarSystem getCalendarSystem() throws CalendarException {
        return getCalendarSystem(Transport.INPROC);
    }

    public static ICalendarSystem getCalendarSystem(Transport transport) throws CalendarException {
        return new WorkdayCalendarSystem();
    }
}
