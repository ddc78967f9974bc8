/*
 * Collects name/value pairs in insertion order through chainable put overloads, each of which
 * boxes its value and passes it to addValue. addValue silently drops a pair whose value is null or
 * whose name or value equals the empty string, so callers can chain puts without checking. The
 * list is public and mutable, and build() just returns a fresh empty instance.
 */
package com.brarara.base.common;

import java.util.ArrayList;
import java.util.HashMap;

public class Params {

    public final ArrayList<NameValue> nameValues = new ArrayList<NameValue>();

    public Params put(String name, String value) {
        return addValue(name, value);
    }

    public Params put(String name, int value) {
        return addValue(name, value);
    }

    public Params put(String name, boolean value) {
        return addValue(name, value);
    }

    public Params put(String name, float value) {
        return addValue(name, value);
    }

    public Params put(String name, long value) {
        return addValue(name, value);
    }

    public Params put(String name, double value) {
        return addValue(name, value);
    }

    public Params put(String name, HashMap<String, Object> value) {
        return addValue(name, value);
    }

    private Params addValue(String name, Object value) {
        // A null name passes this check, and duplicate names are kept as separate entries; e.g.
        // put("a", "") adds nothing, while put("a", 0) then put("a", 1) adds two pairs.
        if (value != null && !"".equals(name) && !"".equals(value)) {
            nameValues.add(new NameValue(name, value));
        }

        return this;
    }

    public static Params build() {
        return new Params();
    }

    public static class NameValue {
        public final String name;
        public final Object value;

        public NameValue(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

}
