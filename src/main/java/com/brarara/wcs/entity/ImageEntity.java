/*
 * Pairs an image path with an integer type code; a mutable holder with no checks, so both fields
 * may be null or zero.
 */
package com.brarara.wcs.entity;

public class ImageEntity {
	private String imagePath;
	private int imageType;
	
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public int getImageType() {
		return imageType;
	}
	public void setImageType(int imageType) {
		this.imageType = imageType;
	}
	
	

}
