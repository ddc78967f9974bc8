/*
 * Subclasses the service module's ApplicationContextManager and adds no members.
 */
package com.brarara.wcs.persistence.utils;

public class ApplicationContextManager extends com.brarara.service.utils.ApplicationContextManager {
}
