package com.brarara.wcs.persistence.cache.memory;

import java.util.Collection;

/**
 * String-keyed cache of String values. put() may decline to store and return false.
 */
public interface MemoryCache {
    /**
     * Puts value into cache by key
     * 
     * @return <b>true</b> - if value was put into cache successfully, <b>false</b> - if value was <b>not</b> put into cache
     */
    boolean put(String key, String value);

    String get(String key);

    String remove(String key);

    /** Returns all keys of cache */
    Collection<String> keys();

    void clear();
}
