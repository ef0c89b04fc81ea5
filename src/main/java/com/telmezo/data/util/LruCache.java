package com.telmezo.data.util;

/**
 * Keeps at most max entries; adding one more drops the least recently used. Keys and values are
 * never null.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int max) {
        super(max);
    }
}
