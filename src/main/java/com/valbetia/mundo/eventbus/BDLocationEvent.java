/*
 * Mutable carrier for one location result posted on the event bus by both location listeners. It
 * holds a source type, a success or failure status, a message and, on success, the fix as a Baidu
 * location object. Every field starts null and is filled through setters before posting.
 */
package com.valbetia.mundo.eventbus;

import com.baidu.location.BDLocation;

public class BDLocationEvent {
    private Type type;
    private Status status;
    private String message;
    private BDLocation bdLocation;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public BDLocation getBdLocation() {
        return bdLocation;
    }

    public void setBdLocation(BDLocation bdLocation) {
        this.bdLocation = bdLocation;
    }

    /**
     * Each status carries a fixed double, read through type(): SUCCESS holds 0.0 and FAIL holds
     * 1.0.
     */
    public enum Status{
        SUCCESS(0.0d),FAIL(1.0d);

        Status(double type) {
            this.type = type;
        }

        private final double type;
        public double type() {
            return type;
        }
    }

    public enum Type{
        NATIVEGPS, BAIDU
    }
}
