/*
 * Tokenises the mws.log resource into an event array and checks which index each search returns,
 * or -1 when nothing matches. A search takes optional text, an optional date and the index to
 * start from. Text matching ignores case: "Server" and "server" both hit.
 */
package com.zallador.caf.shared.diagnostics.logviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.caf.shared.diagnostics.loganalyzer.LogFileTokenizer;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j.PlainTextEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class LogViewerSearchTest
{

	@Test
	void findsEventByDateTimeAndText() throws Exception
	{
		PlainTextEvent[] tokens = LogFileTokenizer.getLogFileTokens(getClass().getResourceAsStream("mws.log"))
				.toArray(new PlainTextEvent[0]);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		Date at1105 = format.parse("2024-03-13 11:05:40 GMT");
		Date at1106 = format.parse("2024-03-13 11:06:00 GMT");

		// A date alone, with no text, selects the event at index 2.
		assertEquals(2, LogViewerSearch.findIdForDateTimeText(null, at1105, tokens, 0));
		assertEquals(0, LogViewerSearch.findIdForDateTimeText("Server", null, tokens, 0));
		// Starting at 1 skips the match at index 0, so the next one, 3, is found.
		assertEquals(3, LogViewerSearch.findIdForDateTimeText("server", null, tokens, 1));
		assertEquals(3, LogViewerSearch.findIdForDateTimeText("server", at1106, tokens, 0));
		assertEquals(1, LogViewerSearch.findIdForDateTimeText("sqlexception", null, tokens, 0));
		// Text and date together must both hold; no event matches them.
		assertEquals(-1, LogViewerSearch.findIdForDateTimeText("cache", at1106, tokens, 0));
	}

	@Test
	void findsEventBySimilarMessageAfterItsNdc() throws Exception
	{
		PlainTextEvent[] tokens = LogFileTokenizer.getLogFileTokens(getClass().getResourceAsStream("mws.log"))
				.toArray(new PlainTextEvent[0]);
		String searchText = "connection lost to database server";

		// The last number is a similarity threshold: 50 and 60 reach event 1, 90 reaches nothing.
		assertEquals(1, LogViewerSearch.findIdForDateTimeTextWithSimilarity(searchText, null, tokens, 0, 50));
		assertEquals(1,
				LogViewerSearch.findIdForDateTimeTextWithSimilarity(searchText, null, tokens, 0, 60, "[ndc-7]"));
		// An ndc that event 1 does not carry drops the match even at the same threshold.
		assertEquals(-1,
				LogViewerSearch.findIdForDateTimeTextWithSimilarity(searchText, null, tokens, 0, 60, "[ndc-8]"));
		assertEquals(-1, LogViewerSearch.findIdForDateTimeTextWithSimilarity(searchText, null, tokens, 0, 90));
	}
}
