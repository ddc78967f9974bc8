package com.brarara.service.entity;

public class StatusDesc {
	public int a;
	public String b = "";
	/**
	 * Unlike the other text fields, c starts as null, so check it before use.
	 */
	public String c = null;
	public String d = "";
	public String e = "";
	public String f = "";
	public String liteDesc = "";
}
