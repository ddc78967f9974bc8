/*
 * Routes each Response that reaches this RxJava Observer to overridable hooks, chosen by the code
 * in its meta block. Codes 200–299 go to success and a fixed list of 3xx codes goes to
 * redirection; response then runs for every item. Exceptions from the stream or from the hooks are
 * only printed, so the subscriber keeps running. Disposal does nothing, and isDisposed always
 * reports false.
 */
package com.brarara.service.http;

import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class DefaultSubscriber implements Observer<Response>, Disposable {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(Response response) {
        try {
            // A null meta throws here, and the catch below handles it, so none of the hooks runs
            // for that item.
            int code = response.getMeta().getCode();
            JsonObject jo = response.getData();
            if (isSuccessful(code))
                success(jo);
            else if (isRedirect(code))
                redirection(jo);
            // Runs whatever the code is, after any success or redirection call; for example, a 404
            // reaches only this hook.
            response(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void success(JsonObject jo) {

    }

    public void redirection(JsonObject jo) {

    }

    public void response(Response response) {

    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isDisposed() {
        return false;
    }

    public boolean isSuccessful(int code) {
        // Half-open range: 200 and 299 count as success, 300 does not.
        return code >= 200 && code < 300;
    }

    public boolean isRedirect(int code) {
        // Only the listed codes count, so 304 or 305 returns false and skips redirection.
        switch (code) {
            case 300:
            case 301:
            case 302:
            case 303:
            case 307:
            case 308:
                return true;
        }
        return false;
    }
}
