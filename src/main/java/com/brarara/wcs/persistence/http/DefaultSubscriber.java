/*
 * Subscribes to a stream of Response values and routes each by meta.code. A code from 200 to 299
 * goes to success. A redirect code goes to redirection. Any other code goes nowhere. onCompleted,
 * onError and redirection do nothing unless a subclass overrides them.
 */
package com.brarara.wcs.persistence.http;

import com.google.gson.JsonObject;

import rx.Subscriber;

public abstract class DefaultSubscriber extends Subscriber<Response> {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(final Throwable e) {

    }

    @Override
    public void onNext(final Response response) {
        // Reads getMeta() with no null check, so every emitted Response must have meta set.
        final int code = response.getMeta().getCode();
        final JsonObject data = response.getData();

        // A code that is neither success nor redirect, such as 404 or 304, triggers no callback at
        // all.
        if (isSuccessful(code)) {
            success(data);
        } else if (isRedirect(code)) {
            redirection(data);
        }
    }

    public void redirection(final JsonObject response) {

    }

    public boolean isSuccessful(final int code) {
        return code >= 200 && code < 300;
    }

    /**
     * Only 300, 301, 302, 303, 307 and 308 count as redirects. 304 and 305 do not.
     */
    public boolean isRedirect(final int code) {
        switch (code) {
            case 300:
            case 301:
            case 302:
            case 303:
            case 307:
            case 308:
                return true;
            default:
                return false;
        }
    }

    public abstract void success(JsonObject response);
}
