/*
 * Holds an image's name and path, stored exactly as given, with no validation.
 */
package com.brarara.wcs.persistence.entity;

public class Image {
    
    private String name;

    private String path;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(final String path) {
        this.path = path;
    }
}
