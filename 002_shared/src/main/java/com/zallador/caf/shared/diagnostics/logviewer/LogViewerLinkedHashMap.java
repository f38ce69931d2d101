package com.zallador.caf.shared.diagnostics.logviewer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map for the log viewer cache: keeps at most as many entries as its initial capacity and drops the
 * eldest entry (the least recently used one in access order) once a new entry goes past that bound.
 */
public class LogViewerLinkedHashMap<K, V> extends LinkedHashMap<K, V>
{

	private static final long serialVersionUID = 1L;

	private final int maxEntries;

	public LogViewerLinkedHashMap(int initialCapacity, float loadFactor, boolean accessOrder)
	{
		super(initialCapacity, loadFactor, accessOrder);
		// The initial capacity doubles as the bound. With 100, putting a 101st key drops the
		// eldest entry, so the size stays at 100.
		maxEntries = initialCapacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
	{
		return size() > maxEntries;
	}
}
