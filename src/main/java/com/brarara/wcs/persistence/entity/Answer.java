/*
 * Holds one answer's payload and its media lists. The payload is kept as JSON in two pairs of
 * fields: the current data and the primeval data, each as either an object or an array. Each
 * getter returns the object if it is set, otherwise the array, otherwise null. The media lists and
 * the assignment id are plain stored values.
 */
package com.brarara.wcs.persistence.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class Answer {

	private JsonObject dataObject;
	private JsonArray dataArray;
	private JsonObject primevalDataObject;
	private JsonArray primevalDataArray;
	private long assignmentId;

	private List<Image> images;
	private List<Audio> audios;
	private List<Video> videos;

	/**
	 * The object wins over the array. If setData(JsonObject) and setData(JsonArray) were both
	 * called with non-null values, the array is hidden. Neither setter clears the other field, so
	 * to switch from object to array you must set the object back to null.
	 */
	public JsonElement getData() {
		return (this.dataObject != null ? this.dataObject : (this.dataArray != null ? this.dataArray : null));
	}

	/**
	 * Uses the same order as getData: the primeval object first, then the primeval array, else
	 * null.
	 */
	public JsonElement getPrimevalData() {
		return (this.primevalDataObject != null ? this.primevalDataObject : (this.primevalDataArray != null ? this.primevalDataArray : null));
	}

	public void setData(JsonObject data) {
		this.dataObject = data;
	}

	public void setData(JsonArray data) {
		this.dataArray = data;
	}

	public void setPrimevalData(JsonObject primevalDataJsonObject) {
		this.primevalDataObject = primevalDataJsonObject;
	}

	public void setPrimevalData(JsonArray primevalDataJsonArray) {
		this.primevalDataArray = primevalDataJsonArray;
	}

	public List<Video> getVideos() {
		return videos;
	}

	public void setVideos(List<Video> videos) {
		this.videos = videos;
	}

	public List<Audio> getAudios() {
		return audios;
	}

	public void setAudios(List<Audio> audios) {
		this.audios = audios;
	}

	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public long getAssignmentId() {
		return assignmentId;
	}

	public void setAssignmentId(long assignmentId) {
		this.assignmentId = assignmentId;
	}
}
