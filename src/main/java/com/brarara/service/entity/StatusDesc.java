package com.brarara.service.entity;

public class StatusDesc {
	public int assignmentStatus;
	public String statusText = "";
	/**
	 * Unlike the other text fields, statusColor starts as null, so check it before use.
	 */
	public String statusColor = null;
	public String buttonText = "";
	public String multiSubmitButtonText = "";
	public String statusMsg = "";
	public String liteDesc = "";
}
