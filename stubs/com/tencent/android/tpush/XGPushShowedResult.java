// Stand-in for XG push's notification shown result.
package com.tencent.android.tpush;

/**
 * Keeps only title, content and activity, unlike the XG SDK's result, which also carries the
 * message id.
 */
public class XGPushShowedResult {
    private final String title;
    private final String content;
    private final String activity;

    public XGPushShowedResult(String title, String content, String activity) {
        this.title = title;
        this.content = content;
        this.activity = activity;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getActivity() {
        return activity;
    }
}
