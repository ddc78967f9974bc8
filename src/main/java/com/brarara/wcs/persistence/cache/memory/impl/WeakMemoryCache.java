/*
 * Backs the cache with weak references, so a value survives only while something else holds it
 * strongly.
 */
package com.brarara.wcs.persistence.cache.memory.impl;

import com.brarara.wcs.persistence.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class WeakMemoryCache extends BaseMemoryCache{

    @Override
    protected Reference<String> createReference(String value) {
        return new WeakReference<String>(value);
    }

}
