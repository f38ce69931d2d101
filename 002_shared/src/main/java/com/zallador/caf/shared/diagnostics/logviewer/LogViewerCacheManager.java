package com.zallador.caf.shared.diagnostics.logviewer;

import com.zallador.caf.shared.diagnostics.loganalyzer.LogFileTokenizer;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j.PlainTextEvent;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogViewerCacheManager implements Serializable
{

	private static final int INITIAL_CACHE_SIZE = 3;

	private static final int LOAD_FACTOR_CACHE = 2;

	private final Map<LogViewerCacheKey, List<PlainTextEvent>> cache =
			new LogViewerLinkedHashMap<LogViewerCacheKey, List<PlainTextEvent>>(INITIAL_CACHE_SIZE,
					LOAD_FACTOR_CACHE, true);

	private static final long serialVersionUID = 1L;

	public List<PlainTextEvent> getLogFileTokens(String fileName, int startLineNumber, int readLines)
			throws Exception
	{
		LogViewerCacheKey cacheKey = createCacheKey(fileName);

		// Only getLogFileTokens(String) stores entries; on a miss, ranged reads and tail() go to
		// the tokenizer without caching.
		List<PlainTextEvent> events = getValueFromCache(cacheKey);

		List<PlainTextEvent> result = null;

		if (events == null)
		{
			result = LogFileTokenizer.getLogFileTokens(fileName, startLineNumber, readLines);
		}
		else
		{
			// startLineNumber is 1-based and readLines below zero means "to the end". Example:
			// start 11, readLines 20 selects indexes 10 up to 30, clamped to the list size, so a
			// start past the end gives an empty list.
			int toIndex = ((startLineNumber - 1) + readLines);
			if (readLines < 0)
			{
				//get everything
				toIndex = events.size();
			}
			if (toIndex >= events.size())
			{
				toIndex = events.size(); //the list is smaller than the requested amount...
			}

			int fromIndex = Math.min(startLineNumber - 1, events.size());
			// subList returns a view backed by the cached list, not a copy.
			result = events.subList(fromIndex, toIndex);
		}

		return result;
	}

	public List<PlainTextEvent> getLogFileTokens(String fileName) throws Exception
	{
		LogViewerCacheKey cacheKey = createCacheKey(fileName);

		List<PlainTextEvent> events = getValueFromCache(cacheKey);

		if (events == null)
		{
			events = LogFileTokenizer.getLogFileTokens(fileName);

			// Null or empty results are never cached and are read again on each call. The first
			// and last events are expected to carry a date, which sets the key's date range.
			if (events != null && !events.isEmpty())
			{
				//decorate the key with dates for range selection:
				PlainTextEvent event = events.get(0);
				Date date = event.getDate();

				cacheKey.setFirstParcedDate(date.getTime());
				//now the last date:
				event = events.get(events.size() - 1);
				date = event.getDate();

				cacheKey.setLastParcedDate(date.getTime());

				cache.put(cacheKey, events);
			}
		}

		return events;
	}

	/***
	 * Version of tail() operation with caching
	 */
	public List<PlainTextEvent> tail(String fileName, int lastNLines) throws Exception
	{
		LogViewerCacheKey cacheKey = createCacheKey(fileName);

		List<PlainTextEvent> events = getValueFromCache(cacheKey);
		List<PlainTextEvent> result = null;

		if (events == null)
		{
			result = LogFileTokenizer.tail(fileName, lastNLines);
		}
		else
		{
			int size = events.size();
			int toIndex = size;
			// Example: 100 cached events and lastNLines 10 give indexes 90 to 100; asking for more
			// lines than exist returns all events.
			int fromIndex = toIndex - lastNLines;
			if (fromIndex < 0)
			{
				fromIndex = 0;
			}
			result = events.subList(fromIndex, toIndex);
		}

		return result;
	}

	
	public List<String> getLogFileForTimestamp(long timestamp, String folder, String fileNameStartPattern)
	    throws Exception
	{
		return LogFileTokenizer.getLogFileForTimestamp(timestamp, folder, fileNameStartPattern);
	}

	/***
	 * Return true or false depending on whether the value for fileName is in the cache
	 */
	public boolean isKeyInCache(String fileName)
	{
		LogViewerCacheKey cacheKey = createCacheKey(fileName);
		return cache.containsKey(cacheKey);
	}

	private LogViewerCacheKey createCacheKey(String fileName)
	{
		File logFile = new File(fileName);
		return new LogViewerCacheKey(logFile);
	}

	private List<PlainTextEvent> getValueFromCache(LogViewerCacheKey cachedKey)
	{
		List<PlainTextEvent> result = null;

		//need to check the timestamps
		List<PlainTextEvent> cachedEntry = cache.get(cachedKey);
		if (cachedEntry == null)
		{
			//file is not cached
			return result;
		}

		//need to check if the timestamps match
		Set<LogViewerCacheKey> keys = cache.keySet();
		// The map lookup matches on file name only, so the stored key may hold an older timestamp;
		// this loop finds it to compare. On a mismatch the stale entry is removed and null is
		// returned, so the caller reads the file again.
		for (LogViewerCacheKey key : keys)
		{
			if (!key.equals(cachedKey))
			{
				//not the right key
				continue;
			}
			//this is the right key; check timestamps:
			if (key.getFileTimeStamp() == cachedKey.getFileTimeStamp())
			{
				//timestamps match: use the cached entry
				result = cachedEntry;
			}
			else
			{
				//key is there but timestamps do not match: remove cached version
				cache.remove(cachedKey); 
			}
			break;
		}

		return result;
	}
	
	
}
