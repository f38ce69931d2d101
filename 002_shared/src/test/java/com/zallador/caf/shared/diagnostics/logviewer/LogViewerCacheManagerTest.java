/*
 * Copies the mws.log test resource into a temp folder under chosen names and drives a
 * LogViewerCacheManager over those paths. The checks cover parsing into events, ranges, tails and
 * the path-keyed cache with its eviction, and finding the log file for a timestamp. The resource
 * holds four events typed INFO, ERROR, WARN, INFO.
 */
package com.zallador.caf.shared.diagnostics.logviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j.PlainTextEvent;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogViewerCacheManagerTest
{

	@TempDir
	Path dir;

	/**
	 * Each name gives a distinct path, and the path is the cache key.
	 */
	private String copyLog(String name) throws Exception
	{
		Path log = dir.resolve(name);
		try (InputStream in = getClass().getResourceAsStream("mws.log"))
		{
			Files.copy(in, log);
		}
		return log.toString();
	}

	private static List<String> types(List<PlainTextEvent> events)
	{
		List<String> types = new ArrayList<String>();
		for (PlainTextEvent event : events)
		{
			types.add(event.getMessageType());
		}
		return types;
	}

	@Test
	void tokensAndTailFromFileThenFromCache() throws Exception
	{
		String log = copyLog("mws.log");
		LogViewerCacheManager manager = new LogViewerCacheManager();

		// tail reads the file without putting it in the cache.
		assertEquals(List.of("WARN", "INFO"), types(manager.tail(log, 2)));
		assertFalse(manager.isKeyInCache(log));

		// Unlike tail, this stores the parsed events under the path.
		List<PlainTextEvent> all = manager.getLogFileTokens(log);
		assertEquals(List.of("INFO", "ERROR", "WARN", "INFO"), types(all));
		assertEquals("wm.portal.db", all.get(1).getComponent());
		assertTrue(all.get(1).getStackTrace().contains("at com.example.Db.open"));
		assertTrue(manager.isKeyInCache(log));

		// A start of 1 with -1 returns the whole list.
		assertEquals(all, manager.getLogFileTokens(log, 1, -1));
		assertEquals(List.of("ERROR", "WARN"), types(manager.getLogFileTokens(log, 2, 2)));
		assertEquals(List.of("WARN", "INFO"), types(manager.getLogFileTokens(log, 3, 10)));
		assertEquals(List.of("WARN", "INFO"), types(manager.tail(log, 2)));
	}

	@Test
	void cacheKeepsTheThreeLastUsedFiles() throws Exception
	{
		LogViewerCacheManager manager = new LogViewerCacheManager();
		String first = copyLog("a.log");
		manager.getLogFileTokens(first);
		String second = copyLog("b.log");
		manager.getLogFileTokens(second);
		manager.getLogFileTokens(copyLog("c.log"));
		// Using first again makes second the least recently used of the three before d.log is
		// added.
		manager.getLogFileTokens(first);

		manager.getLogFileTokens(copyLog("d.log"));

		assertTrue(manager.isKeyInCache(first));
		assertFalse(manager.isKeyInCache(second));
	}

	@Test
	void logFileForTimestampIsTheOneWhoseEventsSpanIt() throws Exception
	{
		String log = copyLog("mws.log");
		// mws.log.1 lies on an earlier day, and other.log spans 11:05 but its name does not start
		// with "mws", so only mws.log qualifies.
		Files.writeString(dir.resolve("mws.log.1"), "2024-03-12 09:00:00 GMT (portal:INFO) older day\n");
		Files.writeString(dir.resolve("other.log"), "2024-03-13 11:00:00 GMT (portal:INFO) other\n"
				+ "2024-03-13 12:00:00 GMT (portal:INFO) other\n");
		long timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").parse("2024-03-13 11:05:00 GMT").getTime();

		assertEquals(List.of(log),
				new LogViewerCacheManager().getLogFileForTimestamp(timestamp, dir.toString(), "mws"));
	}
}
