/*
 * Bean holding an assignment id, a task id, an integer status and a title, with a four-argument
 * constructor, getters and setters.
 */
package com.brarara.wcs.entity;

public class Task {
	
	/**
	 * Leaves both ids and the status at 0 and the title null.
	 */
	public Task() {
	}

	
	public Task(long assignmentId, long taskId, int status, String taskTitle) {
		this.assignmentId = assignmentId;
		this.taskId = taskId;
		this.status = status;
		this.taskTitle = taskTitle;
	}

	private long assignmentId;
	
	private long taskId;
	
	private int status;
	
	private String taskTitle;

	
	public long getAssignmentId() {
		return assignmentId;
	}

	public int getStatus() {
		return status;
	}

	public long getTaskId() {
		return taskId;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setAssignmentId(long assignmentId) {
		this.assignmentId = assignmentId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}	
	
	
	 
}
