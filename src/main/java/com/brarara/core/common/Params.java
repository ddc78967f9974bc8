/*
 * Collects name/value pairs in insertion order through chained put calls, starting from build().
 * Every put passes its pair to addNameValue, which skips pairs that carry no value, and callers
 * read the result from the public nameValues list.
 */
package com.brarara.core.common;

import java.util.ArrayList;
import java.util.HashMap;

public class Params {
    public static class NameValue {

        public final String name;
        public final Object value;

        public NameValue(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }


    public final ArrayList<NameValue> nameValues = new ArrayList<NameValue>();

    private Params addNameValue(String name, Object value) {
        // Drops a null value, an empty name or an empty String value. Boxed primitives are never
        // null, so put("n", 0) and put("n", false) are kept while put("n", "") is not. Repeated
        // names are all kept, and a null name is not rejected.
        if (value == null || "".equals(name) || "".equals(value)) {
            return this;
        }

        nameValues.add(new NameValue(name, value));
        return this;
    }

    public static Params build() {
        return new Params();
    }

    public Params put(String name, String value) {
        return addNameValue(name, value);
    }

    public Params put(String name, int value) {
        return addNameValue(name, value);
    }

    public Params put(String name, boolean value) {
        return addNameValue(name, value);
    }

    public Params put(String name, float value) {
        return addNameValue(name, value);
    }

    public Params put(String name, long value) {
        return addNameValue(name, value);
    }

    public Params put(String name, double value) {
        return addNameValue(name, value);
    }

    public Params put(String name, HashMap<String, Object> value) {
        return addNameValue(name, value);
    }
}
