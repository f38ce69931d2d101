package com.talrero.caf.faces.component.table.html;

import com.talrero.caf.faces.context.DateUtils;
import com.talrero.caf.faces.data.calendar.ICalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;

/**
 * A table of the calendar events (its value, a collection of {@link ICalendarEvent}s) of one week, in the order of
 * their start. The week is that of the table's date: the date chosen ({@link #setDate(Date)}, {@link #previousWeek},
 * {@link #nextWeek}), else the attribute <code>initialDate</code>, else today; it begins on the first day of the week
 * of the user's locale.
 */
public class CalendarTable extends DataTable {
    private static final String DATE = "date";

    /** the events of the week, until the table forgets them */
    private transient DataModel<?> fWeekModel;

    /**
     * @return the day whose week the table shows
     */
    public Date getDate() {
        // The chosen date lives in the state helper, so it outlasts the request. The attribute
        // initialDate must hold a Date, or the cast below fails.
        Object date = getStateHelper().get(DATE);
        date = (date != null) ? date : getAttributes().get("initialDate");
        return (date != null) ? (Date) date : new Date();
    }

    public void setDate(Date date) {
        getStateHelper().put(DATE, date);
        setDataModel(null);
    }

    /**
     * @return the first day of the week, at midnight
     */
    public Date getWeekStart() {
        // Time is cleared before stepping back, so the result is midnight. The loop steps back at
        // most six days. Example: a Thursday at 14:30, with Monday as first day, gives the Monday
        // before at 00:00.
        Calendar day = Calendar.getInstance(DateUtils.getUserLocale(getFacesContext()));
        day.setTime(getDate());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        while (day.get(Calendar.DAY_OF_WEEK) != day.getFirstDayOfWeek()) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return day.getTime();
    }

    /**
     * @return the last day of the week, at midnight
     */
    public Date getWeekEnd() {
        return addDays(getWeekStart(), 6);
    }

    /**
     * Shows the week before.
     */
    public void previousWeek(ActionEvent event) {
        // The date itself moves, not the week start, so its weekday and time of day are kept.
        setDate(addDays(getDate(), -7));
    }

    /**
     * Shows the week after.
     */
    public void nextWeek(ActionEvent event) {
        setDate(addDays(getDate(), 7));
    }

    @Override
    protected DataModel<?> getDataModel() {
        if (fWeekModel == null) {
            Date start = getWeekStart();
            // The week runs from start up to, not including, start plus seven days. An event is
            // kept when it overlaps that span, so one ending exactly at start is left out. A value
            // that is not a collection gives an empty week. Every element must be an
            // ICalendarEvent with both dates set.
            Date end = addDays(start, 7);
            List<ICalendarEvent> events = new ArrayList<ICalendarEvent>();
            Object value = getValue();
            for (Object o : (value instanceof Collection) ? (Collection<?>) value : new ArrayList<Object>()) {
                ICalendarEvent event = (ICalendarEvent) o;
                if (event.getStartDate().before(end) && event.getEndDate().after(start)) {
                    events.add(event);
                }
            }
            // The sort is stable: events with the same start keep the collection's order.
            events.sort(Comparator.comparing(ICalendarEvent::getStartDate));
            fWeekModel = new ListDataModel<ICalendarEvent>(events);
        }
        return fWeekModel;
    }

    @Override
    protected void setDataModel(@SuppressWarnings("rawtypes") DataModel dataModel) {
        // Also reached through setDate and resetRowCaches. Null makes the next getDataModel filter
        // the value again.
        fWeekModel = dataModel;
        super.setDataModel(dataModel);
    }

    private static Date addDays(Date date, int days) {
        // Adding calendar days rather than 24-hour steps keeps the time of day across a
        // daylight-saving change.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.add(Calendar.DAY_OF_MONTH, days);
        return day.getTime();
    }
}
