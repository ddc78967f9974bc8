// Stand-in for the yjf offer wall SDK's score callback.
package com.lorririo.yjf.sdk.widget;

public interface UpdateScordNotifier {
    /** type: 1 query, 2 consume. */
    void updateScoreFailed(int type, int code, String message);
}
