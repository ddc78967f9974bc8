/*
 * Offers empty callbacks for a task's lifecycle, so a subclass overrides only the events it needs.
 */
package com.brarara.wcs.util.concurrent;

public class TaskListener<Progress, Result> {

    public void onStart(){}

    public void onProgressUpdate(Progress... values){}

    public void onSuccess(Result result){}

    public void onCancelled(){}

    public void onError(Throwable thr){}

    public void onFinish(){}

}
