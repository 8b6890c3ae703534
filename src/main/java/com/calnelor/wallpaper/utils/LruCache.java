package com.calnelor.wallpaper.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps entries in access order and drops the least recently used ones once the summed
 * sizeOf of all entries exceeds maxSize.
 */
public class LruCache<K, V> {

	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(0, 0.75f, true);
	private final long maxSize;
	private long size;

	public LruCache(long maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * The size of one entry, in the unit of maxSize; 1 unless a subclass says otherwise.
	 */
	protected int sizeOf(K key, V value) {
		return 1;
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized V put(K key, V value) {
		V previous = map.put(key, value);
		size += sizeOf(key, value);
		if (previous != null) {
			size -= sizeOf(key, previous);
		}
		trimToSize();
		return previous;
	}

	public synchronized V remove(K key) {
		V previous = map.remove(key);
		if (previous != null) {
			size -= sizeOf(key, previous);
		}
		return previous;
	}

	public synchronized void clear() {
		map.clear();
		size = 0;
	}

	/**
	 * The summed sizeOf of the entries held.
	 */
	public synchronized long size() {
		return size;
	}

	public synchronized Map<K, V> getValue() {
		return map;
	}

	private void trimToSize() {
		Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
		while (size > maxSize && iterator.hasNext()) {
			Map.Entry<K, V> eldest = iterator.next();
			size -= sizeOf(eldest.getKey(), eldest.getValue());
			iterator.remove();
		}
	}
}
