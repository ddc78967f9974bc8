/*
 * Accuracy levels a caller can ask for; ReactiveGPSLocationProvider uses GPS for HIGH and the
 * network provider for every other level.
 */
package com.brarara.android.location.config;

/**
 * 定位精度
 */
public enum LocationAccuracy {
    HIGH,
    MEDIUM,
    LOW,
    LOWEST
}
