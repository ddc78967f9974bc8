/*
 * Holds a video item's name and path, both stored as given.
 */
package com.brarara.wcs.persistence.entity;

public class Video {

	private String name;
	private String path;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
