/*
 * Describes one share option by id, name and icon; it is Serializable but the icon is transient,
 * so a deserialized copy keeps id and name and has a null shareImage.
 */
package com.brarara.wcs.entity;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ShareItemEntity implements Serializable {
	private int id;
	private String ShareName;
	/**
	 * 图标
	 */
	private transient Drawable shareImage;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShareName() {
		return ShareName;
	}

	public void setShareName(String shareName) {
		this.ShareName = shareName;
	}

	public Drawable getShareImage() {
		return shareImage;
	}

	public void setShareImage(Drawable shareImage) {
		this.shareImage = shareImage;
	}

	public ShareItemEntity() {

	}

	/**
	 * Leaves id at 0.
	 */
	public ShareItemEntity(String shareName,
			Drawable shareImage) {
		this.ShareName = shareName;
		this.shareImage = shareImage;
	}
}
