/*
 * Stand-in for the portal server's (MWS) business calendar service: the working time of a workday.
 */
package com.talrero.sc.calendar;

import java.util.Date;

public interface IWorkday {
    Date getStartDate();

    Date getEndDate();
}
