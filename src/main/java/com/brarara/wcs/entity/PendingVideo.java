/*
 * Pairs an assignment id with a local video path; fields are package-private, so code in this
 * package can set them without the setters.
 */
package com.brarara.wcs.entity;

public class PendingVideo {
	long assignmentId;
	String videoPath;

	public long getAssignmentId() {
		return assignmentId;
	}

	public void setAssignmentId(long assignmentId) {
		this.assignmentId = assignmentId;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
}
