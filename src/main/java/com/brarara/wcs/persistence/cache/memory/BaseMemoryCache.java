/*
 * Keeps cached strings in a synchronized map, wrapped in references that the subclass's
 * createReference makes, so each value can be collected and then reads back as null.
 */
package com.brarara.wcs.persistence.cache.memory;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class BaseMemoryCache implements MemoryCache {
    /** Stores reference into Collection */
    private final Map<String, Reference<String>> references = Collections
            .synchronizedMap(new HashMap<String, Reference<String>>());

    @Override
    public String get(String key) {
        String result = null;
        Reference<String> reference = references.get(key);
        if (reference != null) {
            // A collected referent reads as null, the same as a missing key, and its entry stays
            // in the map until it is removed.
            result = reference.get();
        }
        return result;
    }

    @Override
    public boolean put(String key, String value) {
        references.put(key, createReference(value));
        return true;
    }

    @Override
    public String remove(String key) {
        Reference<String> reference = references.remove(key);
        return reference == null ? null : reference.get();
    }

    @Override
    public Collection<String> keys() {
        // The synchronized map locks only single calls, so copying its key set locks the map
        // explicitly; the returned copy can include keys whose values are gone.
        synchronized (references) {
            return new HashSet<String>(references.keySet());
        }
    }

    @Override
    public void clear() {
        references.clear();
    }

    /** Creates {@link Reference not strong} reference of value */
    protected abstract Reference<String> createReference(String value);
}
