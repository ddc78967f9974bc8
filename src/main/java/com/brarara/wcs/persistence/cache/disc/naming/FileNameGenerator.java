/*
 * Maps an image URI to the file name of its cache entry.
 */
package com.brarara.wcs.persistence.cache.disc.naming;

public interface FileNameGenerator {

    String generate(String imageUri);
}
