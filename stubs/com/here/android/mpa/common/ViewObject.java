// Stand-in for the HERE SDK's ViewObject: something on the map that a touch can select.
package com.here.android.mpa.common;

public abstract class ViewObject {
    public enum Type {UNKNOWN, USER_OBJECT, PROXY_OBJECT}

    public Type getBaseType() {
        return Type.USER_OBJECT;
    }
}
