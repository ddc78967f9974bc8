/*
 * Holds an image's name and path as plain strings; Answer and AnswerV2 keep lists of these.
 */
package com.brarara.service.entity;

public class Image {

    private String name;

    private String path;

    public String getName() {

        return name;
    }

    public String getPath() {

        return path;
    }

    public void setName(String name) {

        this.name = name;
    }

    public void setPath(String path) {

        this.path = path;
    }
}
