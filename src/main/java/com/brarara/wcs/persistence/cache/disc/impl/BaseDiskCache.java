/*
 * Abstract base for DiskCache that adds no members, so subclasses implement every method.
 */
package com.brarara.wcs.persistence.cache.disc.impl;

import com.brarara.wcs.persistence.cache.disc.DiskCache;

public abstract class BaseDiskCache implements DiskCache {

}
