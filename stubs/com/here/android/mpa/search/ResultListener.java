// Stand-in for the HERE SDK's ResultListener: receives a request's result, or null and an error.
package com.here.android.mpa.search;

public interface ResultListener<T> {
    void onCompleted(T data, ErrorCode error);
}
