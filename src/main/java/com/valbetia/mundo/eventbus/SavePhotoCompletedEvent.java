/*
 * Event reporting whether a photo save succeeded or failed, with a uri string.
 */
package com.valbetia.mundo.eventbus;

public class SavePhotoCompletedEvent {

    public enum Type {
        SUCCESS, FAILURE
    }

    private Type type;
    private String uri;

    public SavePhotoCompletedEvent(Type type, String uri) {
        this.type = type;
        this.uri = uri;
    }

    public Type getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }
}
