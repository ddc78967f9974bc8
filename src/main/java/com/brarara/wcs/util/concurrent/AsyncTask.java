package com.brarara.wcs.util.concurrent;

/**
 * An android.os.AsyncTask that reports its events to a TaskListener: onStart before the work,
 * onProgressUpdate for each published progress, then onSuccess (or onCancelled) and onFinish on
 * the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    private final TaskListener<Progress, Result> listener;

    public AsyncTask(TaskListener<Progress, Result> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onStart();
    }

    @SafeVarargs
    @Override
    protected final void onProgressUpdate(Progress... values) {
        if (listener != null) listener.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Result result) {
        if (listener != null) {
            listener.onSuccess(result);
            listener.onFinish();
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onCancelled();
            listener.onFinish();
        }
    }
}
