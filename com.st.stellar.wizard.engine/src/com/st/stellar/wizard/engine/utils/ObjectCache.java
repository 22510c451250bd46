package com.st.stellar.wizard.engine.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most a given number of entries and drops the least recently used one.
 */
public class ObjectCache<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private final int size;

	public ObjectCache(int size) {
		// True selects access order, so get() makes an entry most recent; 16 and 0.75f are the
		// usual defaults.
		super(16, 0.75f, true);
		this.size = size;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// This is checked after every put: with size 2, a third key drops the least recently used
		// one, and size 0 keeps nothing.
		return size() > size;
	}
}
