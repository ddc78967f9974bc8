/*
 * Carries one answer for an assignment: its data and a "primeval" copy of that data, each of which
 * may be a JSON object or a JSON array, plus lists of attached audio, image and video files. Each
 * JSON value is split over two fields, one per shape. The overloaded setters pick the field by
 * argument type, and the getters merge the pair back into one JsonElement.
 */
package com.brarara.service.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class Answer {

    private long assignmentId;

    private JsonObject dataObject;

    private JsonArray dataArray;

    private JsonObject primevalDataObject;

    private JsonArray primevalDataArray;

    private List<Audio> audios;

    private List<Image> images;

    private List<Video> videos;

    public long getAssignmentId() {

        return assignmentId;
    }

    public List<Audio> getAudios() {

        return audios;
    }

    /**
     * Returns the object if one was set, else the array, else null. Neither setter clears the
     * other field, so calling setData(obj) and then setData(arr) still returns obj.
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
     * Uses the same precedence as getData: object first, then array, then null.
     */
    public JsonElement getPrimevalData() {

        if (primevalDataObject != null) {

            return primevalDataObject;
        } else if (primevalDataArray != null) {

            return primevalDataArray;
        }

        return null;
    }

    public List<Video> getVideos() {

        return videos;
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

    public void setPrimevalData(JsonObject primevalDataObject) {

        this.primevalDataObject = primevalDataObject;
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
