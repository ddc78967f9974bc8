/*
 * Holds a status code and its text fields.
 */
package com.brarara.wcs.persistence.entity;

public class StatusDesc {
	public int code;
	public String message;
	public String detail;
	public String title;
	public String hint;
	public String remark;
	
	/**
	 * Every text field starts as "" except detail, which starts as null. code keeps its default of
	 * 0.
	 */
	public StatusDesc() {
		this.message = "";
		this.detail = null;
		this.title = "";
		this.hint = "";
		this.remark = "";
	}
}
