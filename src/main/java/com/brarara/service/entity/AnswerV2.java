/*
 * Carries one answer for an assignment, like Answer but adding a task name and an immediately
 * flag. The data and its "primeval" copy may each be a JSON object or a JSON array. Each is split
 * over two fields, one per shape: the overloaded setters fill the field that matches the argument
 * type, and the getters merge the pair back into one JsonElement. Audio, image and video
 * attachments are kept as plain lists.
 */
package com.brarara.service.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class AnswerV2 {

    private long assignmentId;

    private String taskName;

    private JsonObject dataObject;

    private JsonArray dataArray;

    private JsonObject primevalDataObject;

    private JsonArray primevalDataArray;

    private List<Audio> audios;

    private List<Image> images;

    private List<Video> videos;

    /**
     * Starts as false, so it is true only after setImmediately(true).
     */
    private boolean immediately = false;

    public long getAssignmentId() {

        return assignmentId;
    }

    public List<Audio> getAudios() {

        return audios;
    }

    /**
     * Returns the object if one was set, else the array, else null. Setting one shape does not
     * clear the other, so after setData(obj) and then setData(arr) this still returns obj.
     */
    public JsonElement getData() {

        if (dataObject != null) {

            return dataObject;
        } else if (dataArray != null) {

            return dataArray;
        }

        return null;
    }

    public List<Image> getImages() {

        return images;
    }

    /**
     * Uses the same object-then-array-then-null precedence as getData.
     */
    public JsonElement getPrimevalData() {

        if (primevalDataObject != null) {

            return primevalDataObject;
        } else if (primevalDataArray != null) {

            return primevalDataArray;
        }

        return null;
    }

    public String getTaskName() {

        return taskName;
    }

    public List<Video> getVideos() {

        return videos;
    }

    public boolean isImmediately() {

        return immediately;
    }

    public void setAssignmentId(long assignmentId) {

        this.assignmentId = assignmentId;
    }

    public void setAudios(List<Audio> audios) {

        this.audios = audios;
    }

    public void setData(JsonObject dataObject) {

        this.dataObject = dataObject;
    }

    public void setImages(List<Image> images) {

        this.images = images;
    }

    public void setImmediately(boolean immediately) {

        this.immediately = immediately;
    }

    public void setPrimevalData(JsonObject primevalDataObject) {

        this.primevalDataObject = primevalDataObject;
    }

    public void setTaskName(String taskName) {

        this.taskName = taskName;
    }

    public void setVideos(List<Video> videos) {

        this.videos = videos;
    }

    public void setData(JsonArray dataArray) {

        this.dataArray = dataArray;
    }

    public void setPrimevalData(JsonArray primevalDataArray) {

        this.primevalDataArray = primevalDataArray;
    }
}
