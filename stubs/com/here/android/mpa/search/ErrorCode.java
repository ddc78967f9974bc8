// Stand-in for the HERE SDK's search ErrorCode.
package com.here.android.mpa.search;

public enum ErrorCode {NONE, UNKNOWN, NOT_FOUND, BAD_LOCATION, INVALID_PARAMETERS, CANCELLED}
