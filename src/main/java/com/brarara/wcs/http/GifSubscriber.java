/*
 * Observes a stream of GifDrawable values and hands each one to success(), which subclasses
 * override. An exception thrown by success is caught and printed, so it never reaches the stream.
 * An error from the stream is printed and, if it has a message, posted to EventBus as a
 * MessageEvent. When created inside a BaseWebViewActivity, the subscriber is passed to that
 * activity's addSubscribe.
 */
package com.brarara.wcs.http;

import android.content.Context;

import com.brarara.core.eventbus.MessageEvent;
import com.brarara.wcs.base.BaseWebViewActivity;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifDrawable;

public abstract class GifSubscriber implements Observer<GifDrawable>, Disposable {

    private Context context;

    public GifSubscriber(Context context) {

        this.context = context;
        if (context instanceof BaseWebViewActivity) {
            ((BaseWebViewActivity) context).addSubscribe(this);
        }
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(GifDrawable response) {
        try {
            this.success(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable e) {
        // A null or empty message leaves only the printed stack trace; nothing is posted.
        String message = e.getMessage();
        e.printStackTrace();
        if (StringUtils.isNotEmpty(message)) {
            EventBus.getDefault().post(new MessageEvent(message));
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean isDisposed() {
        return false;
    }

    public void success(GifDrawable response) {

    }

    public void response(GifDrawable response) {

    }

    /**
     * Treats 2xx as success: 200 and 204 return true, while 199 and 300 return false.
     */
    public boolean isSuccessful(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }
}
