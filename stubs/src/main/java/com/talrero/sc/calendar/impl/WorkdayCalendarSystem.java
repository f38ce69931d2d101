/*
 * Stand-in for the portal server's (MWS) business calendar service: the calendar system over the store. A thing of
 * xtype "workdayCalendar" is a workday calendar, its name its ID; the one aliased calendar.default is the default.
 * Its properties: "days", the workdays of the week (MON TUE ..., every day when not given); "hours", the working time
 * of a workday (09:00-17:00, the whole day when not given); "holidays", dates that are no workdays (2024-12-25 ...).
 * Dates are in the time zone of the JVM. An evaluator works in the time that both its calendars give: a day is a
 * workday when it is one in both, from the later start to the earlier end.
 */
package com.talrero.sc.calendar.impl;

import com.talrero.portal.standin.Store;
import com.talrero.portal.standin.Thing;
import com.talrero.sc.calendar.CalendarException;
import com.talrero.sc.calendar.ICalendarEvaluator;
import com.talrero.sc.calendar.ICalendarManager;
import com.talrero.sc.calendar.ICalendarSystem;
import com.talrero.sc.calendar.IWorkday;
import com.talrero.sc.calendar.IWorkdayCalendar;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WorkdayCalendarSystem implements ICalendarSystem, ICalendarManager {
    private static final String XTYPE = "workdayCalendar";
    /** the most days an evaluation looks through for a workday */
    private static final int MAX_DAYS = 3660;

    public ICalendarManager getCalendarManager() {
        return this;
    }

    public ICalendarEvaluator getCalendarEvaluator(Date base, IWorkdayCalendar corporate, IWorkdayCalendar personal)
            throws CalendarException {
        if (corporate == null) {
            throw new CalendarException("No workday calendar");
        }
        List<Calendar> calendars = new ArrayList<Calendar>();
        calendars.add((Calendar) corporate);
        if (personal != null) {
            calendars.add((Calendar) personal);
        }
        return new Evaluator(calendars);
    }

    public String getDefaultCalendarID() throws CalendarException {
        Calendar calendar = getCalendarByAlias("calendar.default");
        if (calendar == null) {
            throw new CalendarException("No default workday calendar");
        }
        return calendar.thing.getName();
    }

    public Calendar getCalendarByID(String id) {
        Thing thing = Store.instance().byName(XTYPE, id);
        return (thing != null) ? new Calendar(thing) : null;
    }

    public Calendar getCalendarByAlias(String alias) {
        Thing thing = Store.instance().find(alias);
        return (thing != null && XTYPE.equals(thing.getXType())) ? new Calendar(thing) : null;
    }

    public void close() {
    }

    /** A workday calendar of the store. */
    static class Calendar implements IWorkdayCalendar {
        private final Thing thing;

        Calendar(Thing thing) {
            this.thing = thing;
        }

        private String property(String name, String defaultValue) {
            Object value = thing.getProperties().get(name);
            return (value != null) ? value.toString().trim() : defaultValue;
        }

        boolean isWorkday(LocalDate day) {
            String days = property("days", null);
            return (days == null || Arrays.asList(days.toUpperCase(Locale.ROOT).split("\\s+"))
                    .contains(day.getDayOfWeek().name().substring(0, 3)))
                    && !Arrays.asList(property("holidays", "").split("\\s+")).contains(day.toString());
        }

        /** @return the start and end of the working time, in minutes from midnight */
        int[] hours() {
            String[] hours = property("hours", "00:00-24:00").split("-");
            return new int[] { minutes(hours[0]), minutes(hours[1]) };
        }

        private static int minutes(String time) {
            String[] hm = time.trim().split(":");
            return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
        }
    }

    /** A workday's working time. */
    private static class Workday implements IWorkday {
        private final LocalDateTime start;
        private final LocalDateTime end;

        Workday(LocalDateTime start, LocalDateTime end) {
            this.start = start;
            this.end = end;
        }

        public Date getStartDate() {
            return date(start);
        }

        public Date getEndDate() {
            return date(end);
        }
    }

    /** Computes dates in the working time of calendars. */
    private static class Evaluator implements ICalendarEvaluator {
        private final List<Calendar> calendars;

        Evaluator(List<Calendar> calendars) {
            this.calendars = calendars;
        }

        /** @return the working time of the day, or null when it is no workday */
        private Workday workday(LocalDate day) {
            int start = 0;
            int end = 24 * 60;
            for (Calendar calendar : calendars) {
                if (!calendar.isWorkday(day)) {
                    return null;
                }
                start = Math.max(start, calendar.hours()[0]);
                end = Math.min(end, calendar.hours()[1]);
            }
            return (start < end) ? new Workday(day.atStartOfDay().plusMinutes(start),
                    day.atStartOfDay().plusMinutes(end)) : null;
        }

        /** @return the first day from the day on, stepping by step days, that is a workday */
        private LocalDate workdayFrom(LocalDate day, int step) throws CalendarException {
            for (int i = 0; i < MAX_DAYS; i++, day = day.plusDays(step)) {
                if (workday(day) != null) {
                    return day;
                }
            }
            throw new CalendarException("No workday within " + MAX_DAYS + " days of " + day);
        }

        public IWorkday getWorkday(Date date) throws CalendarException {
            return workday(workdayFrom(local(date).toLocalDate(), 1));
        }

        public IWorkday getNextWorkday(Date date) throws CalendarException {
            return workday(workdayFrom(local(date).toLocalDate().plusDays(1), 1));
        }

        public Date addWorkdays(Date date, int days) throws CalendarException {
            LocalDateTime time = local(date);
            LocalDate day = time.toLocalDate();
            int step = (days < 0) ? -1 : 1;
            for (int i = 0; i < Math.abs(days); i++) {
                day = workdayFrom(day.plusDays(step), step);
            }
            return date(day.atTime(time.toLocalTime()));
        }

        public Date addWorkhours(Date date, int hours) throws CalendarException {
            return addWorkminutes(date, hours * 60);
        }

        /**
         * Spends the minutes in the working time from the date on (before it when negative), day by day.
         */
        public Date addWorkminutes(Date date, int minutes) throws CalendarException {
            LocalDateTime time = local(date);
            int step = (minutes < 0) ? -1 : 1;
            long left = Math.abs((long) minutes);
            for (LocalDate day = time.toLocalDate();; day = day.plusDays(step)) {
                Workday w = workday(workdayFrom(day, step));
                day = w.start.toLocalDate();
                if (step > 0) {
                    time = time.isBefore(w.start) ? w.start : time;
                    long available = Math.max(0, Duration.between(time, w.end).toMinutes());
                    if (left <= available) {
                        return date(time.plusMinutes(left));
                    }
                    left -= available;
                    time = w.end;
                } else {
                    time = time.isAfter(w.end) ? w.end : time;
                    long available = Math.max(0, Duration.between(w.start, time).toMinutes());
                    if (left <= available) {
                        return date(time.minusMinutes(left));
                    }
                    left -= available;
                    time = w.start;
                }
            }
        }
    }

    static LocalDateTime local(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    static Date date(LocalDateTime time) {
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }
}
