package com.brarara.service.entity;

public class StatusDesc {
	public int status;
	public String description = "";
	/**
	 * Unlike the other text fields, detail starts as null, so check it before use.
	 */
	public String detail = null;
	public String title = "";
	public String hint = "";
	public String tip = "";
}
