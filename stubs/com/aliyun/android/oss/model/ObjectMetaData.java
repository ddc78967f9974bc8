// Stand-in for the old Aliyun OSS SDK's object metadata: custom "x-oss-meta-" headers.
package com.aliyun.android.oss.model;

import java.util.Map;
import java.util.TreeMap;

public class ObjectMetaData {
    private final Map<String, String> customAttrs = new TreeMap<String, String>();

    public void addCustomAttr(String name, String value) {
        customAttrs.put(name.toLowerCase(), value);
    }

    public Map<String, String> getCustomAttrs() {
        return customAttrs;
    }
}
