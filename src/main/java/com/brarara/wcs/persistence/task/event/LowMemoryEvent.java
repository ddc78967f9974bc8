package com.brarara.wcs.persistence.task.event;

/**
 * Posted when the system runs low on memory; services drop their memory caches.
 */
public class LowMemoryEvent {
}
