/*
 * Fetches the person page for carol with a fresh HttpClient and checks what the profile and
 * calendar dialogs render by pulling text out of the HTML with regular expressions. The profile
 * test reads span contents by client id through text. The calendar test posts the page's form back
 * with an image button's coordinates, to show a date or move on a week. Each post is built from
 * the page the previous request returned.
 */
package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The person profile and calendar dialogs on the example's person page, for the seeded user carol (read by a guest,
 * whose locale is English).
 */
class PersonDialogsTest {
    /**
     * Client-id prefixes of the two dialogs in the form named form; appending a field id gives the
     * id the page renders and the post uses.
     */
    private static final String PROFILE = "form:profileDialog:";
    private static final String CALENDAR = "form:calendarDialog:";

    @Test
    void profileShowsTheFormattedNameAddressPhoneLocaleAndNotificationAddress() throws Exception {
        String page = Host.get(Host.browser(), "/person.xhtml?principal=carol");
        assertEquals("Ms. Carol Ann Clark, MBA", text(page, PROFILE + "name"));
        assertEquals("200 Market Street<br/>Suite 400<br/>San Francisco, CA 94105<br/>United States",
                text(page, PROFILE + "address"));
        assertEquals("+ 1 415 555-0100 X (42)", text(page, PROFILE + "phone"));
        assertEquals("en-GB : English (United Kingdom)", text(page, PROFILE + "locale"));
        assertEquals("carol.alerts@corp.example.com", text(page, PROFILE + "notsEmail"));
        assertEquals("5550100@pager.example.com", text(page, PROFILE + "notsPagerEmail"));
        // the attributes of the providers other than the profile's own ones
        assertEquals(List.of("Skills"), Host.findAll(page, "__ait:\\d+:attributeName\">([^<]*)<"));
        assertEquals(List.of("Negotiation, forecasting"), Host.findAll(page, "__ait:\\d+:attributeValue\">([^<]*)<"));
    }

    @Test
    void calendarShowsTheUsersEventsOfTheChosenWeek() throws Exception {
        HttpClient browser = Host.browser();
        // a mistyped date: the converter's message, then the date fixed
        String page = showDate(browser, Host.get(browser, "/person.xhtml?principal=carol"), "31/31/2024");
        assertTrue(Host.find(page, "dateMessage\">([^<]*)<")
                .contains("'31/31/2024' could not be understood as a date."));
        // The good date is formatted in the English short style, the guest's locale;
        // GregorianCalendar months count from 0, so 5 is June.
        page = showDate(browser, page, DateFormat.getDateInstance(DateFormat.SHORT, Locale.ENGLISH)
                .format(new GregorianCalendar(2024, 5, 19).getTime()));
        assertEquals(List.of("Sales meeting", "Customer call"), titles(page));

        Map<String, String> form = Host.form(page, "form");
        // A click on the nextWeek image button is posted as its .x and .y coordinates.
        form.put(CALENDAR + "nextWeek.x", "1");
        form.put(CALENDAR + "nextWeek.y", "1");
        assertEquals(List.of("Team breakfast"), titles(Host.post(browser, "/person.xhtml", form)));
    }

    private static String showDate(HttpClient browser, String page, String date) throws Exception {
        Map<String, String> form = Host.form(page, "form");
        form.put(CALENDAR + "date", date);
        form.put(CALENDAR + "showDate.x", "1");
        form.put(CALENDAR + "showDate.y", "1");
        return Host.post(browser, "/person.xhtml", form);
    }

    private static String text(String page, String id) {
        // (?s) lets the lazy .*? cross line breaks up to the first </span>, so markup such as the
        // address's <br/> is kept.
        return Host.find(page, "(?s)id=\"" + id + "\">(.*?)</span>");
    }

    private static List<String> titles(String page) {
        return Host.findAll(page, CALENDAR + "calendar:\\d+:title\">([^<]*)<");
    }
}
