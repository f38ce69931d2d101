/*
 * Checks the 24-hour window of MemoryMonitorList. Samples with only a meaningful time stamp are
 * added at 0, 1, 23 and 25 hours after the current time. Once the 25-hour sample arrives, the
 * first one is gone and the rest stay in order. Inserting at an index or adding a whole collection
 * must throw UnsupportedOperationException.
 */
package com.zallador.caf.shared.memorymonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MemoryMonitorListTest {

	/**
	 * One hour in milliseconds, 3,600,000; 25 * HOUR is added to a long, so the sums cannot
	 * overflow.
	 */
	private static final long HOUR = 60 * 60 * 1000;

	/** A memory sample taken at the time stamp; the list reads only the time stamp. */
	private static IMemoryData sample(final long timeStamp) {
		return new IMemoryData() {
			public long getTimeStamp() {
				return timeStamp;
			}

			public long getTotalMemory() {
				return 0;
			}

			public long getMaxMemory() {
				return 0;
			}

			public long getFreeMemory() {
				return 0;
			}
		};
	}

	private static List<Long> timeStamps(List<IMemoryData> samples) {
		List<Long> result = new ArrayList<Long>();
		for (IMemoryData data : samples) {
			result.add(data.getTimeStamp());
		}
		return result;
	}

	@Test
	void keepsTheSamplesOfTheLast24Hours() {
		long start = System.currentTimeMillis();
		MemoryMonitorList list = new MemoryMonitorList();
		list.add(sample(start));
		list.add(sample(start + HOUR));
		list.add(sample(start + 23 * HOUR));
		assertEquals(List.of(start, start + HOUR, start + 23 * HOUR), timeStamps(list));

		// Against the newest time stamp, start is 25 hours old and is dropped, while start + HOUR
		// is exactly 24 hours old and stays, so an age of exactly 24 hours is kept.
		list.add(sample(start + 25 * HOUR));

		assertEquals(List.of(start + HOUR, start + 23 * HOUR, start + 25 * HOUR), timeStamps(list));
		// Only the plain add(E) is accepted; the positional add and addAll are refused.
		assertThrows(UnsupportedOperationException.class, () -> list.add(0, sample(start)));
		assertThrows(UnsupportedOperationException.class, () -> list.addAll(List.of(sample(start))));
	}
}
