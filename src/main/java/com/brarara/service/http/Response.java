/*
 * Plain holder for a decoded reply: a JSON data payload plus a Meta block with a status code, a
 * second custom code and a message. DefaultSubscriber reads only meta.code to decide which hook
 * receives the data.
 */
package com.brarara.service.http;

import com.google.gson.JsonObject;

public class Response {

    private JsonObject data;

    private Meta meta;

    public JsonObject getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public static class Meta {
        /**
         * Read by DefaultSubscriber as an HTTP-style status to pick success or redirection
         * handling.
         */
        private int code;
        /**
         * Kept alongside code, but routing in DefaultSubscriber never looks at it.
         */
        private int customCode;
        private String msg;

        public int getCode() {
            return code;
        }

        public int getCustomCode() {
            return customCode;
        }

        public String getMsg() {
            return msg;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setCustomCode(int customCode) {
            this.customCode = customCode;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
