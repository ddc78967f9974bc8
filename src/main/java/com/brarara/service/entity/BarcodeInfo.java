/*
 * Records one scanned code together with the user, its location, the task and assignment it
 * belongs to, several integer status fields, an image path and size, and a date string. Instances
 * are ordered only by uuid, and toString prints every field for logging. Setters store values as
 * given, with no checks.
 */
package com.brarara.service.entity;

public class BarcodeInfo implements Comparable<BarcodeInfo> {

    /**
     * This is the only field compareTo reads, so it must be non-null on every instance that is
     * sorted or compared.
     */
    private String uuid;

    private int searchType;

    private long userId;

    private String code;

    private String type;

    /**
     * Coordinates are kept as the strings received, with no parsing or range check, and the same
     * holds for latitude.
     */
    private String longitude;

    private String latitude;

    /**
     * This and the other int status fields (submitStatus, passed, ignore) read as 0 until they are
     * set.
     */
    private int webPStatus;

    private long endDataTime;

    private long assignmentId;

    private long taskId;

    private int submitStatus;

    private int passed;

    private int ignore;

    private String path;

    private int width;

    private int height;

    private String date;

    public long getAssignmentId() {

        return assignmentId;
    }

    public String getCode() {

        return code;
    }

    public String getDate() {

        return date;
    }

    public long getEndDataTime() {

        return endDataTime;
    }

    public int getHeight() {

        return height;
    }

    public int getIgnore() {

        return ignore;
    }

    public String getLatitude() {

        return latitude;
    }

    public String getLongitude() {

        return longitude;
    }

    public int getPassed() {

        return passed;
    }

    public String getPath() {

        return path;
    }

    public int getSearchType() {

        return searchType;
    }

    public int getSubmitStatus() {

        return submitStatus;
    }

    public long getTaskId() {

        return taskId;
    }

    public String getType() {

        return type;
    }

    public long getUserId() {

        return userId;
    }

    public String getUuid() {

        return uuid;
    }

    public int getWebPStatus() {

        return webPStatus;
    }

    public int getWidth() {

        return width;
    }

    public void setAssignmentId(long assignmentId) {

        this.assignmentId = assignmentId;
    }

    public void setCode(String code) {

        this.code = code;
    }

    public void setDate(String date) {

        this.date = date;
    }

    public void setEndDataTime(long endDataTime) {

        this.endDataTime = endDataTime;
    }

    public void setHeight(int height) {

        this.height = height;
    }

    public void setIgnore(int ignore) {

        this.ignore = ignore;
    }

    public void setLatitude(String latitude) {

        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {

        this.longitude = longitude;
    }

    public void setPassed(int passed) {

        this.passed = passed;
    }

    public void setPath(String path) {

        this.path = path;
    }

    public void setSearchType(int searchType) {

        this.searchType = searchType;
    }

    public void setSubmitStatus(int submitStatus) {

        this.submitStatus = submitStatus;
    }

    public void setTaskId(long taskId) {

        this.taskId = taskId;
    }

    public void setType(String type) {

        this.type = type;
    }

    public void setUserId(long userId) {

        this.userId = userId;
    }

    public void setUuid(String uuid) {

        this.uuid = uuid;
    }

    public void setWebPStatus(int webPStatus) {

        this.webPStatus = webPStatus;
    }

    public void setWidth(int width) {

        this.width = width;
    }

    /**
     * String fields are wrapped in single quotes, and a null string prints as null, for example
     * uuid='null'.
     */
    @Override
    public String toString() {

        return "BarcodeInfo{" +
                "uuid='" + uuid + '\'' +
                ", searchType=" + searchType +
                ", userId=" + userId +
                ", code='" + code + '\'' +
                ", type='" + type + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", webPStatus=" + webPStatus +
                ", endDataTime=" + endDataTime +
                ", assignmentId=" + assignmentId +
                ", taskId=" + taskId +
                ", submitStatus=" + submitStatus +
                ", passed=" + passed +
                ", ignore=" + ignore +
                ", path='" + path + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", date='" + date + '\'' +
                '}';
    }

    /**
     * Compares uuid strings in natural String order, which is case-sensitive, so "B1" sorts before
     * "a1". Two instances with the same uuid compare as 0, so a sorted set or map keeps only one
     * of them. A null uuid on either side throws NullPointerException.
     */
    @Override
    public int compareTo(BarcodeInfo barcodeInfo) {

        return uuid.compareTo(barcodeInfo.uuid);
    }
}
