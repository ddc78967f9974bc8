// Stand-in for XG push's notification click result.
package com.tencent.android.tpush;

/**
 * Keeps only the action type and custom content, unlike the XG SDK's click result, which also
 * gives title, content and message id.
 */
public class XGPushClickedResult {
    private final long actionType;
    private final String customContent;

    public XGPushClickedResult(long actionType, String customContent) {
        this.actionType = actionType;
        this.customContent = customContent;
    }

    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }
}
