package com.zallador.caf.shared.memorymonitor;

/**
 * The <code>IMemoryData</code> interface is used to identify the data 
 * gathered during the Java Virtual Machine memory evaluation.
 * <p>
 * Each entry is identified by a timestamp.
 */
public interface IMemoryData {
	
	/**
	 * MemoryMonitorList compares this in milliseconds against its 24-hour window.
	 */
	long getTimeStamp();
	
	long getTotalMemory();
	
	long getMaxMemory();
	
	long getFreeMemory();
}
