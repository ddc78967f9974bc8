/*
 * Turns answer JSON into AnswerV2 objects and rewrites media paths inside that JSON. Two layouts
 * are handled. In the object layout, keys hold arrays of media records, sometimes listed by id
 * under "videos", "audios" or "photos". In the array layout, entries carry "sequence", "type" and
 * "value": type 21 holds a video path, while 49, 31, 33 and 39 hold images. Media are named from
 * their key or sequence plus an index so each file maps back to its place. The replace and reduce
 * methods change the given JSON in place and return that same instance.
 */
package com.brarara.service.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.entity.Audio;
import com.brarara.service.entity.Image;
import com.brarara.service.entity.Video;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class AnswerUtils {
    /**
     * json is cloned before anything else, so primevalData keeps the incoming values even if json,
     * stored as data, is later changed in place. The generic walker gathers media from any nested
     * property named imagePath, audioPath or videoPath, and the audio and video results are
     * converted from Image objects.
     */
    public static AnswerV2 buildAnswer(JsonObject json, long assignmentId) {
        JsonObject primevalData = AnswerUtils.cloneThroughJson(json);

        AnswerV2 answer = new AnswerV2();
        answer.setAssignmentId(assignmentId);

        List<Image> images = getImages(json, "imagePath");
        List<Audio> audios = imagesToAudios(getImages(json, "audioPath"));
        List<Video> videos = imagesToVideos(getImages(json, "videoPath"));

        answer.setImages(images);
        answer.setAudios(audios);
        answer.setVideos(videos);
        answer.setData(json);
        answer.setPrimevalData(primevalData);
        answer.setImmediately(false);
        return answer;
    }

    /**
     * Copies only name and path from each Image; an empty input gives an empty list.
     */
    private static List<Audio> imagesToAudios(List<Image> images) {
        List<Audio> audios = new ArrayList<Audio>();

        for (Image image : images) {
            Audio audio = new Audio();
            audio.setName(image.getName());
            audio.setPath(image.getPath());
            audios.add(audio);
        }

        return audios;
    }

    private static List<Video> imagesToVideos(List<Image> images) {
        List<Video> videos = new ArrayList<Video>();

        for (Image image : images) {
            Video video = new Video();
            video.setName(image.getName());
            video.setPath(image.getPath());
            videos.add(video);
        }

        return videos;
    }

    /**
     * Array-layout counterpart: only type-21 videos are collected, so images and audios stay
     * unset, and immediately is not set here, unlike in the object form.
     */
    public static AnswerV2 buildAnswer(JsonArray json, long assignmentId) {
        JsonArray primevalData = AnswerUtils.cloneThroughJson(json);

        AnswerV2 answer = new AnswerV2();
        answer.setAssignmentId(assignmentId);

        List<Video> videos = getVideos(json);

        answer.setVideos(videos);
        answer.setData(json);
        answer.setPrimevalData(primevalData);
        return answer;
    }

    /**
     * Serializes with Gson and parses the text back into the argument's runtime class, which
     * yields a separate tree. json must not be null because its getClass() is called, and the cast
     * is unchecked.
     */
    public static <T> T cloneThroughJson(T json) {
        Gson gson = new Gson();
        String data = gson.toJson(json);
        return (T) gson.fromJson(data, json.getClass());
    }

    /**
     * Each entry must be an object. Only type-21 entries with a non-empty value yield a Video,
     * named by sequence with a fixed index 0, so sequence 4, type 21, value /a.mp4 gives name 4_0.
     */
    public static List<Video> getVideos(JsonArray jsonArray) {
        List<Video> videos = new ArrayList<Video>();
        int count = jsonArray.size();

        for (int i = 0; i < count; i++) {
            JsonObject object = JsonUtils.jsonElementToJsonObject(jsonArray.get(i));
            int sequence = JsonUtils.jsonElementToInteger(object.get("sequence"));
            int type = JsonUtils.jsonElementToInteger(object.get("type"));

            if (21 == type) {
                String videoPath = JsonUtil.jsonElementToString(object.get("value"));
                if (!StringUtils.isEmpty(videoPath)) {
                    String name = sequence + "_" + 0;
                    Video video = new Video();
                    video.setName(name);
                    video.setPath(videoPath);
                    videos.add(video);
                }
            }
        }

        return videos;
    }

    /**
     * Reads the ids listed under "videos" and, for each id, every record in the array stored at
     * that key. Names are the id plus the record index, so an id q3 holding two records gives q3_0
     * and q3_1. Paths come from "file" and are added even when empty.
     */
    public static List<Video> getVideos(JsonObject json) {
        List<Video> videos = new ArrayList<Video>();

        JsonArray videoQids = JsonUtil.jsonElementToArray(json.get("videos"));

        int videoQidsCount = videoQids.size();
        for (int i = 0; i < videoQidsCount; i++) {
            String qId = JsonUtil.jsonElementToString(videoQids.get(i));

            JsonArray records = JsonUtil.jsonElementToArray(json.get(qId));
            int recordsCount = records.size();

            for (int j = 0; j < recordsCount; j++) {
                JsonObject recordObj = JsonUtil.jsonElementToJsonObject(records
                        .get(j));
                String videoPath = JsonUtil.jsonElementToString(recordObj.get("file"));

                String name = qId + "_" + j;
                Video video = new Video();
                video.setName(name);
                video.setPath(videoPath);
                videos.add(video);
            }
        }

        return videos;
    }

    /**
     * Only the object layout is handled, and any other element is returned untouched. The search
     * goes one level deep: in each array directly under a top-level key, object elements whose
     * "file" equals a non-empty oldUrl get newUrl.
     */
    public static JsonElement replaceAudioUrl(JsonElement obj, String oldUrl, String newUrl) {

        if (obj.isJsonObject()) {
            JsonObject jsonObj = obj.getAsJsonObject();
            Iterator iterator = jsonObj.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonElement> entry = (Map.Entry<String, JsonElement>) iterator
                        .next();
                JsonElement value = entry.getValue();
                if (value instanceof JsonArray) {
                    Iterator<JsonElement> mapIterator = value.getAsJsonArray()
                            .iterator();
                    while (mapIterator.hasNext()) {
                        JsonElement arrElement = mapIterator.next();
                        if (arrElement instanceof JsonObject) {
                            JsonObject mapElement = arrElement.getAsJsonObject();
                            String audioUrl = JsonUtil
                                    .jsonElementToString(mapElement.get("file"));
                            if (StringUtils.isNotEmpty(audioUrl)
                                    && audioUrl.equals(oldUrl)) {
                                mapElement.addProperty("file", newUrl);
                            }
                        }
                    }
                }
            }
            return jsonObj;
        }
        return obj;
    }

    /**
     * The object form compares "videoPath" with oldUrl. In the array form, each type-21 entry
     * whose non-empty value equals oldUrl gets newUrl.
     */
    public static JsonElement replaceVideoUrl(JsonElement obj, String oldUrl, String newUrl) {
        // Like the audio variant, the object form searches only arrays directly under top-level
        // keys, one level down.
        if (obj.isJsonObject()) {
            JsonObject jsonObj = obj.getAsJsonObject();
            Iterator iterator = jsonObj.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonElement> entry = (Map.Entry<String, JsonElement>) iterator
                        .next();
                JsonElement value = entry.getValue();
                if (value instanceof JsonArray) {
                    Iterator<JsonElement> mapIterator = value.getAsJsonArray()
                            .iterator();
                    while (mapIterator.hasNext()) {
                        JsonElement arrElement = mapIterator.next();
                        if (arrElement instanceof JsonObject) {
                            JsonObject mapElement = arrElement.getAsJsonObject();
                            String videoUrl = JsonUtil
                                    .jsonElementToString(mapElement.get("videoPath"));
                            if (StringUtils.isNotEmpty(videoUrl)
                                    && videoUrl.equals(oldUrl)) {
                                mapElement.addProperty("videoPath", newUrl);
                            }
                        }
                    }
                }
            }
            return jsonObj;
        } else if (obj instanceof JsonArray) {
            JsonArray jsArray = obj.getAsJsonArray();

            int count = jsArray.size();

            for (int i = 0; i < count; i++) {
                JsonObject object = JsonUtils.jsonElementToJsonObject(jsArray.get(i));
                JsonUtils.jsonElementToInteger(object.get("sequence"));
                int type = JsonUtils.jsonElementToInteger(object.get("type"));

                if (21 == type) {
                    String value = JsonUtil.jsonElementToString(object.get("value"));
                    if (!StringUtils.isEmpty(value) && value.equals(oldUrl)) {
                        object.addProperty("value", newUrl);
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Works in place and returns the same object, so a caller that still needs the full paths must
     * clone first, for example with cloneThroughJson.
     */
    public static JsonObject reduceAnswer(JsonObject json) {
        // 清空图片路径并删除缩略图路径
        JsonArray imagePaths = JsonUtil.jsonElementToArray(json.get("photos"));// 获取图片Mediaid
        int imagePathsCount = imagePaths.size();
        for (int i = 0; i < imagePathsCount; i++) {
            JsonArray images = JsonUtil.jsonElementToArray(json.get(JsonUtil
                    .jsonElementToString(imagePaths.get(i))));
            int imageCount = images.size();
            for (int m = 0; m < imageCount; m++) {
                JsonObject imageObject = JsonUtil.jsonElementToJsonObject(images
                        .get(m));
                imageObject.addProperty("imagePath", "");
                imageObject.remove("thumbnail");
            }
        }

        return json;
    }

    /**
     * The object form ignores top-level primitive entries and hands each top-level object or array
     * to the recursive replaceImagePath, which matches propertyName at any depth. The array form
     * ignores propertyName and always compares the "image" field: inside each element of a type-49
     * entry's value, or on the entry itself for types 31, 33 and 39.
     */
    public static JsonElement replaceImageUrl(JsonElement obj, String oldUrl, String newUrl, String propertyName) {

        if (obj.isJsonObject()) {
            JsonObject jsonObj = obj.getAsJsonObject();
            Iterator iterator = jsonObj.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonElement> entry = (Map.Entry<String, JsonElement>) iterator
                        .next();
                JsonElement value = entry.getValue();
                if (value instanceof JsonArray) {
                    replaceImagePath(oldUrl, newUrl,
                            (JsonArray) value, propertyName);
                } else if (value instanceof JsonObject) {
                    replaceImagePath(oldUrl, newUrl, (JsonObject) value,
                            propertyName);
                }
            }
        } else if (obj instanceof JsonArray) {
            JsonArray jsArray = obj.getAsJsonArray();

            int count = jsArray.size();

            for (int i = 0; i < count; i++) {
                JsonObject object = JsonUtils.jsonElementToJsonObject(jsArray
                        .get(i));
                JsonUtils.jsonElementToInteger(object
                        .get("sequence"));
                int type = JsonUtils.jsonElementToInteger(object.get("type"));

                if (49 == type) {
                    JsonArray array = JsonUtil.jsonElementToArray(object
                            .get("value"));
                    if (array != null) {
                        for (int j = 0; j < array.size(); j++) {
                            // Each element of a type-49 value must be an object; Gson's
                            // getAsJsonObject throws IllegalStateException otherwise.
                            JsonObject imageObject = array.get(j)
                                    .getAsJsonObject();

                            String imagePath = JsonUtil
                                    .jsonElementToString(imageObject
                                            .get("image"));

                            if (StringUtils.isNotEmpty(imagePath)
                                    && imagePath.equals(oldUrl)) {
                                imageObject.addProperty("image", newUrl);
                            }
                        }
                    }
                } else if (31 == type
                        || 39 == type
                        || 33 == type) {
                    String imagePath = JsonUtil.jsonElementToString(object
                            .get("image"));
                    if (StringUtils.isNotEmpty(imagePath)
                            && imagePath.equals(oldUrl)) {
                        object.addProperty("image", newUrl);
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Visits nested objects and arrays; primitive elements are skipped.
     */
    public static void replaceImagePath(String oldUrl, String newUrl,
                                        JsonArray array, String propertyName) {
        for (JsonElement element : array) {
            if (element instanceof JsonObject) {
                replaceImagePath(oldUrl, newUrl, (JsonObject) element,
                        propertyName);
            }
            if (element instanceof JsonArray) {
                replaceImagePath(oldUrl, newUrl, (JsonArray) element,
                        propertyName);
            }
        }
    }

    /**
     * An object that has propertyName is treated as a leaf: only that property is compared and its
     * other children are not searched. Otherwise every nested object or array is visited, so an
     * old image value under a.b[0] is rewritten whatever its depth.
     */
    public static void replaceImagePath(String oldUrl, String newUrl,
                                        JsonObject object, String propertyName) {
        if (object.has(propertyName)) {
            String imagePath = JsonUtil.jsonElementToString(object
                    .get(propertyName));
            if (StringUtils.isNotEmpty(imagePath) && imagePath.equals(oldUrl)) {
                object.addProperty(propertyName, newUrl);
            }
        } else {
            Set<Map.Entry<String, JsonElement>> entrySet = object.entrySet();
            for (Entry<String, JsonElement> entry : entrySet) {
                JsonElement value = entry.getValue();
                if (value instanceof JsonObject) {
                    replaceImagePath(oldUrl, newUrl, (JsonObject) value,
                            propertyName);
                } else if (value instanceof JsonArray) {
                    replaceImagePath(oldUrl, newUrl, (JsonArray) value,
                            propertyName);
                }
            }
        }
    }

    /**
     * Same walk as the object form of getVideos, over the ids listed under "audios". Names come
     * out as q1_0, q1_1 and so on, with paths from "file", empty ones included.
     */
    public static List<Audio> getAudios(JsonObject json) {
        List<Audio> audios = new ArrayList<Audio>();

        JsonArray audioQids = JsonUtil.jsonElementToArray(json.get("audios"));

        int audioQidsCount = audioQids.size();
        for (int i = 0; i < audioQidsCount; i++) {
            String qId = JsonUtil.jsonElementToString(audioQids.get(i));

            JsonArray records = JsonUtil.jsonElementToArray(json.get(qId));
            int recordsCount = records.size();

            for (int j = 0; j < recordsCount; j++) {
                JsonObject recordObj = JsonUtil.jsonElementToJsonObject(records
                        .get(j));
                String recordPath = JsonUtil.jsonElementToString(recordObj.get("file"));

                String name = qId + "_" + j;
                Audio audio = new Audio();
                audio.setName(name);
                audio.setPath(recordPath);
                audios.add(audio);
            }
        }

        return audios;
    }

    /**
     * 获取图片
     */
    public static List<Image> getImages(JsonArray json) {
        // Only type-49 entries contribute: each element of their value array becomes an Image
        // named sequence_index, with its "image" field as path. Sequence 2 with three photos gives
        // 2_0, 2_1 and 2_2. Empty paths are kept here, unlike in getImagePath.
        List<Image> images = new ArrayList<Image>();

        int count = json.size();
        for (int k = 0; k < count; k++) {
            JsonObject object = JsonUtils.jsonElementToJsonObject(json.get(k));
            int sequence = JsonUtils.jsonElementToInteger(object.get("sequence"));
            int type = JsonUtils.jsonElementToInteger(object.get("type"));
            if (49 == type) {
                JsonArray value = JsonUtil.jsonElementToArray(object.get("value"));
                if (value != null) {
                    for (int i = 0; i < value.size(); i++) {
                        JsonObject photoDetail = value.get(i).getAsJsonObject();
                        String name = sequence + "_" + i;
                        String path = JsonUtil.jsonElementToString(photoDetail.get("image"));
                        Image image = new Image();
                        image.setName(name);
                        image.setPath(path);
                        images.add(image);
                    }
                }
            }
        }

        return images;
    }

    /**
     * Convenience form that always starts a new list.
     */
    public static List<Image> getImages(JsonObject json, String propertyName) {
        return getImages(json, null, propertyName);
    }

    /**
     * 获取图片
     */
    public static List<Image> getImages(JsonObject object, List<Image> list,
                                        String propertyName) {
        // Appends to list, creating one when null, and returns it. Each top-level key becomes the
        // name prefix; a top-level object child gets index 0, while array children get their
        // position.
        if (list == null) {
            list = new ArrayList<Image>();
        }
        Set<Map.Entry<String, JsonElement>> entrySet = object.entrySet();
        for (Entry<String, JsonElement> entry : entrySet) {
            JsonElement value = entry.getValue();
            String name = entry.getKey();
            if (value instanceof JsonObject) {
                getImagePath(name, 0, (JsonObject) value, list, propertyName);
            } else if (value instanceof JsonArray) {
                getImagePath(name, (JsonArray) value, list, propertyName);
            }
        }
        return list;
    }

    /**
     * count is the position in the array and advances for every element, including primitives and
     * nested arrays, so names match positions even when entries are skipped. An array q1 holding
     * imagePath values a, empty and c yields q1_0 and q1_2. Nested arrays keep the same name and
     * restart their own count at 0.
     */
    public static void getImagePath(String name, JsonArray array,
                                    List<Image> list, String propertyName) {
        int count = 0;
        for (JsonElement element : array) {
            if (element instanceof JsonObject) {
                getImagePath(name, count, (JsonObject) element, list,
                        propertyName);
            }
            if (element instanceof JsonArray) {
                getImagePath(name, (JsonArray) element, list, propertyName);
            }
            count++;
        }
    }


    /**
     * A matching object contributes at most one Image, named name_count, and only for a non-empty
     * path; its other children are not searched. Otherwise the walk continues with each child key
     * appended to the name, and nested objects take index 0: q2 holding detail with imagePath x
     * yields q2_detail_0.
     */
    public static void getImagePath(String name, int count, JsonObject object,
                                    List<Image> list, String propertyName) {
        if (object.has(propertyName)) {
            String imagePath = JsonUtil
                    .jsonElementToString(object.get(propertyName));
            String path = name + "_" + count;
            if (StringUtils.isNotEmpty(imagePath)) {
                Image image = new Image();
                image.setName(path);
                image.setPath(imagePath);
                list.add(image);
            }
        } else {
            Set<Map.Entry<String, JsonElement>> entrySet = object.entrySet();
            for (Entry<String, JsonElement> entry : entrySet) {
                JsonElement value = entry.getValue();
                String newName = name + "_" + entry.getKey();
                if (value instanceof JsonObject) {
                    getImagePath(newName, 0, (JsonObject) value, list,
                            propertyName);
                } else if (value instanceof JsonArray) {
                    getImagePath(newName, (JsonArray) value, list, propertyName);
                }
            }
        }
    }


}
