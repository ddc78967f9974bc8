/*
 * Describes upload progress for one answer. The constructor sets an overall integer percentage and
 * a display string. The per-file and byte counters start at zero and the file name at null until
 * their setters are called. getFileName and getFilename, and their two setters, read and write the
 * same field, so either spelling sees the other's value.
 */
package com.brarara.service.task.event;

import com.brarara.service.entity.AnswerV2;

public class SubmitProgressEvent {
    private AnswerV2 answer;
    private int percentage;//总进度
    private String scale;  //显示进度

    /**
     * The class never relates these counters to each other and never checks that current values
     * stay within totals, so callers must fill them consistently.
     */
    private long totalSize;
    private long totalFile;
    private long currentSize;
    private long currentFile;
    private long uploadedSize;
    private long allFileTotalSize;
    private String fileName;


    public SubmitProgressEvent(AnswerV2 answer, int percentage, String scale) {
        this.answer = answer;
        this.percentage = percentage;
        this.scale = scale;
    }

    public long getAllFileTotalSize() {
        return allFileTotalSize;
    }

    public AnswerV2 getAnswer() {
        return answer;
    }

    public long getCurrentFile() {
        return currentFile;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Alternate spelling of getFileName over the same field.
     */
    public String getFilename() {
        return fileName;
    }

    public int getPercentage() {
        return percentage;
    }

    public String getScale() {
        return scale;
    }

    public long getTotalFile() {
        return totalFile;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public void setAllFileTotalSize(long allFileTotalSize) {
        this.allFileTotalSize = allFileTotalSize;
    }

    public void setAnswer(AnswerV2 answer) {
        this.answer = answer;
    }

    public void setCurrentFile(long currentFile) {
        this.currentFile = currentFile;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilename(String filename) {
        this.fileName = filename;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setTotalFile(long totalFile) {
        this.totalFile = totalFile;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }
}
