package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talrero.portal.standin.Store;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * The business calendar model as the example's business calendar page binds it, on the seed's corporate calendar
 * (Monday to Friday, 09:00 to 17:00) and carol's personal calendar (a day off on Friday 2024-07-05).
 */
class BusinessCalendarModelTest {
    @Test
    void workdaysAndHoursCountOnlyWorkingTime() throws Exception {
        // Friday 15:00 plus 3 hours: 2 hours run to 17:00, and 1 more reaches Monday 10:00.
        assertEquals("Mon 2024-06-17 10:00", result(base(14, 6, 15) + "&hours=3"));
        // Tuesday 18 June minus 2 workdays passes Monday and lands on Friday 14 June, at the same
        // hour.
        assertEquals("Fri 2024-06-14 10:00", result(base(18, 6, 10) + "&workdays=-2"));
        // Monday 09:00 is the start of the working day, so 30 minutes earlier is Friday 16:30.
        assertEquals("Fri 2024-06-14 16:30", result(base(17, 6, 9) + "&minutes=-30"));
    }

    @Test
    void aUsersPersonalCalendarAddsItsDaysOff() throws Exception {
        String carol = Store.instance().byName("user", "carol").getThingID().toString();
        // Thursday 4 July plus 1 workday skips carol's Friday off and lands on Monday 8 July.
        assertEquals("Mon 2024-07-08 10:00", result(base(4, 7, 10) + "&workdays=1&user="
                + URLEncoder.encode(carol, StandardCharsets.UTF_8)));
    }

    /** @return the base parameter: the day of 2024 at the hour, in the short format of the JVM's locale */
    private static String base(int day, int month, int hour) {
        // GregorianCalendar months start at 0, hence month - 1. The page parses the value in the
        // same JVM locale.
        return "base=" + URLEncoder.encode(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(new GregorianCalendar(2024, month - 1, day, hour, 0).getTime()), StandardCharsets.UTF_8);
    }

    private static String result(String query) throws Exception {
        return Host.find(Host.get(Host.browser(), "/business-calendar.xhtml?" + query), "id=\"result\">([^<]*)<");
    }
}
