/*
 * Converts a command-line date argument to epoch milliseconds. A string in the fixed
 * yyyy.MM.dd-HH:mm:ss pattern is parsed strictly; anything that fails that parse is read by
 * getTime as a relative age such as "3d" or "12h", counted back from the current time.
 */
package com.zallador.caf.shared.diagnostics.common;

import com.zallador.caf.shared.diagnostics.Messages;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelpers {
	public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy.MM.dd-HH:mm:ss";

	private static final long HOUR = 3600 * 1000; // in milli-seconds.
	private static final long DAY = 24 * HOUR;

	/**
	 * A null date yields defaultTime. A new non-lenient SimpleDateFormat is built on each call, so
	 * out-of-range fields such as month 13 fail the parse and go to the relative-age path, which
	 * throws IllegalArgumentException for text it cannot read.
	 */
	public static long getStringDateAsLong(String date, long defaultTime) {
		DateFormat df = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT);
		df.setLenient(false);
		Date time;
		if (null == date) {
			time = new Date(defaultTime);
		} else {
			try {
				time = df.parse(date);
			} catch (ParseException e) {
				time = getTime(date);
			}
		}
		return time.getTime();
	}

	public static long getStringDateAsLong(String date) {
		return getStringDateAsLong(date, 0);
	}

	/**
	 * Digits form the count, and only the final character may be a unit, d or h. For example, "3d"
	 * gives now minus 3 × 86,400,000 ms. With no unit, period stays 0 and the result is the
	 * current time; with no digits, parseInt throws NumberFormatException.
	 */
	private static Date getTime(String argument) {
		StringBuilder number = new StringBuilder();
		long period = 0;
		for (int i = 0; i < argument.length(); i++) {
			if (Character.isDigit(argument.charAt(i))) {
				number.append(argument.charAt(i));
			} else {
				if (i != argument.length() - 1) {
					throw new IllegalArgumentException(Messages.getString("LogAnalyzer.unsupportedformat"));
				}

				switch (argument.charAt(i)) {
					case 'd':
						period = DAY;
						break;
					case 'h':
						period = HOUR;
						break;
					default:
						throw new IllegalArgumentException(Messages.getString("LogAnalyzer.unsupportedformat"));
				}
			}
		}

		int timePeriod = Integer.parseInt(number.toString());

		long actualTime = timePeriod * period;

		Date date = new Date();
		return new Date(date.getTime() - actualTime);

	}
}
