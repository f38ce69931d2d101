package com.zallador.caf.shared.memorymonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Keeps data samples from entries that occurred during the past 24 hours.
 * <p>
 * This class is only a list of <code>IMemoryData</code> objects. Those 
 * IMemoryData will be kept in this Memory Monitor list unless the data 
 * is 24 hours old.
 * 
 */
public class MemoryMonitorList extends ArrayList<IMemoryData> {

	private static final long serialVersionUID = 1L;
	/**
	 * 24 h in ms: 24 × 60 × 60 × 1000 = 86,400,000. This fits in the int arithmetic done before
	 * widening to long.
	 */
	private static final long MAX_TIME_TO_STAY = 24 * 60 * 60 * 1000;
	
	public MemoryMonitorList() {
		super();		
	}

	/**
	 * Adds a memory evaluation entry in the memory monitor list. 
	 * As the data is kept for a period up to 24hours, during this method
	 * the oldest entries are purged. 
	 * 
	 * @return true if the value has been added to the memory monitor history
	 */
	@Override
    public boolean add(IMemoryData event) {
		boolean result = super.add(event);
		
		if (result) {
			// The purge walks from the oldest end and stops at the first entry inside the window,
			// so entries must be added in timestamp order. Adding a sample stamped 100,000,000
			// keeps entries stamped 13,600,000 or later.
			long oldestAllowed = event.getTimeStamp() - MAX_TIME_TO_STAY;
			
			Iterator<IMemoryData> iter = this.iterator();
			while (iter.hasNext()) {
				IMemoryData currentEvent = iter.next();
				if (currentEvent.getTimeStamp() >= oldestAllowed) {
					break;
				} else {
					iter.remove();
				}
			}
		}
		
		return result;
	}
	

	/**
	 * Disable adding elements by index.
	 * 
	 * @throws UnsupportedOperationException if called
	 */
	@Override
    public void add(int index, IMemoryData element) {
		// Blocked so that every entry goes through add(IMemoryData), which runs the purge.
		throw new UnsupportedOperationException();
	}

	/**
	 * Disable adding elements in bulk.
	 * 
	 * @throws UnsupportedOperationException if called
	 */
	@Override
    public boolean addAll(Collection<? extends IMemoryData> c) {
		// ArrayList.addAll does not call add, so allowing it would skip the purge.
		throw new UnsupportedOperationException();
	}

	/**
	 * Disable adding elements in bulk.
	 * 
	 * @throws UnsupportedOperationException if called
	 */
	@Override
    public boolean addAll(int index, Collection<? extends IMemoryData> c) {
		throw new UnsupportedOperationException();
	}

}
