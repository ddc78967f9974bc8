/*
 * Pairs a JSON data object with a Meta block of status information. DefaultSubscriber reads meta's
 * code to decide which callback gets data.
 */
package com.brarara.wcs.persistence.http;

import com.google.gson.JsonObject;

public class Response {
    private JsonObject data;
    private Meta meta;

    public JsonObject getData() {
        return data;
    }

    public void setData(final JsonObject data) {
        this.data = data;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(final Meta meta) {
        this.meta = meta;
    }

    /**
     * Holds an HTTP-style code, a second customCode, and a message.
     */
    public static class Meta {
        /**
         * DefaultSubscriber compares this value against the 2xx range and the redirect codes.
         */
        private int code;
        private int customCode;
        private String msg;

        public int getCode() {
            return code;
        }

        public void setCode(final int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(final String msg) {
            this.msg = msg;
        }

        public int getCustomCode() {
            return customCode;
        }

        public void setCustomCode(final int customCode) {
            this.customCode = customCode;
        }
    }
}
