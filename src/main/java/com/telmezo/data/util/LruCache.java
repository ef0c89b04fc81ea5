package com.telmezo.data.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most max entries; adding one more drops the least recently used.
 */
public class LruCache<K, V> {
    private final LinkedHashMap<K, V> _map;

    public LruCache(final int max) {
        // Access order: get() makes an entry the most recently used.
        _map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > max;
            }
        };
    }

    public synchronized V get(K key) {
        return _map.get(key);
    }

    public synchronized V put(K key, V value) {
        return _map.put(key, value);
    }

    public synchronized V remove(K key) {
        return _map.remove(key);
    }
}
