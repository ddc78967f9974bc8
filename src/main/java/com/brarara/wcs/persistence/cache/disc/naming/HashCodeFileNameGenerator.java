/*
 * Names a cache file by the URI's String.hashCode in decimal, so "a" gives "97".
 */
package com.brarara.wcs.persistence.cache.disc.naming;

public class HashCodeFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        return String.valueOf(imageUri.hashCode());
    }

}
