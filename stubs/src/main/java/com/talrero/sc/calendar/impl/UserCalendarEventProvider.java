/*
 * Stand-in for the portal server's (MWS) business calendar service: the events of a user's calendar, the things of
 * xtype "calendarEvent" under the user in the store: the name is the event's title, "start" and "end" its times
 * (2024-06-17T10:00, in the time zone of the JVM).
 */
package com.talrero.sc.calendar.impl;

import com.talrero.caf.faces.data.calendar.ICalendarEvent;
import com.talrero.portal.standin.Store;
import com.talrero.portal.standin.Thing;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class UserCalendarEventProvider implements Serializable {
    private static final long serialVersionUID = 1L;

    private String principalURI;

    public void setPrincipalURI(String principalURI) {
        this.principalURI = principalURI;
    }

    /**
     * @return the events of the user, in the order of their start; none without a user
     */
    public List<ICalendarEvent> getEventList() {
        List<ICalendarEvent> events = new ArrayList<ICalendarEvent>();
        Thing user = (principalURI != null) ? Store.instance().find(principalURI) : null;
        for (Thing event : (user != null) ? Store.instance().children(user) : new ArrayList<Thing>()) {
            if ("calendarEvent".equals(event.getXType())) {
                events.add(new Event(event.getName(), time(event, "start"), time(event, "end")));
            }
        }
        events.sort(Comparator.comparing(ICalendarEvent::getStartDate));
        return events;
    }

    private static Date time(Thing event, String property) {
        return WorkdayCalendarSystem.date(LocalDateTime.parse(event.getProperties().get(property).toString()));
    }

    /** An event of the calendar. */
    public static class Event implements ICalendarEvent, Serializable {
        private static final long serialVersionUID = 1L;

        private final String title;
        private final Date start;
        private final Date end;

        Event(String title, Date start, Date end) {
            this.title = title;
            this.start = start;
            this.end = end;
        }

        public String getTitle() {
            return title;
        }

        public Date getStartDate() {
            return start;
        }

        public Date getEndDate() {
            return end;
        }
    }
}
