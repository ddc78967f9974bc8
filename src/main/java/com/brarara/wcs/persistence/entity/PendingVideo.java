/*
 * Pairs an assignment id with a video path.
 */
package com.brarara.wcs.persistence.entity;

public class PendingVideo {
    /**
     * Both fields are package-private, so code in the entity package can read or write them
     * directly as well as through the accessors.
     */
    long assignmentId ;
    String videoPath ;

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
