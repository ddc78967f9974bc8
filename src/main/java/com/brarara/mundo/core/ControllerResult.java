/*
 * Pairs a Status with a JSON message and turns both into the object the page's callback receives.
 * Every constructor ends in the JsonElement one, which swaps a null message for JsonNull, so
 * getMessage and encode never see null.
 */
package com.brarara.mundo.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The outcome of one controller call: a status and the message handed to the page's callback.
 */
public class ControllerResult {

    /**
     * The page sees these by ordinal (OK is 1, ERROR is 5), so reordering or inserting constants
     * changes the numbers it receives.
     */
    public enum Status {
        NO_RESULT,
        OK,
        CLASS_NOT_FOUND_EXCEPTION,
        INVALID_ACTION,
        JSON_EXCEPTION,
        ERROR
    }

    private final Status status;
    private final JsonElement message;

    public ControllerResult(Status status) {
        // Without a message, the status name becomes the message, e.g. Status.OK gives "OK".
        this(status, status.name());
    }

    public ControllerResult(Status status, String message) {
        this(status, message == null ? JsonNull.INSTANCE : new JsonPrimitive(message));
    }

    public ControllerResult(Status status, JsonElement message) {
        this.status = status;
        this.message = message == null ? JsonNull.INSTANCE : message;
    }

    public Status getStatus() {
        return status;
    }

    public JsonElement getMessage() {
        return message;
    }

    /**
     * {"callbackId":..,"status":..,"success":..,"message":..}; status is the Status's ordinal.
     */
    public JsonObject encode(String callbackId) {
        JsonObject json = new JsonObject();
        json.addProperty("callbackId", callbackId);
        json.addProperty("status", status.ordinal());
        // Only OK and NO_RESULT count as success; every other status sets success to false.
        json.addProperty("success", status == Status.OK || status == Status.NO_RESULT);
        json.add("message", message);
        return json;
    }
}
