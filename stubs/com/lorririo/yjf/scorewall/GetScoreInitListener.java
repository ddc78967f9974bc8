// Stand-in for the yjf offer wall SDK's init callback of a score query: a failed init fails the query.
package com.lorririo.yjf.scorewall;

import android.content.Context;

import com.lorririo.yjf.sdk.YjfSDK;
import com.lorririo.yjf.sdk.widget.UpdateScordNotifier;

public class GetScoreInitListener implements YjfSDK.InitListener {
    private final UpdateScordNotifier notifier;

    public GetScoreInitListener(ScoreWallSDK sdk, UpdateScordNotifier notifier, Context context) {
        this.notifier = notifier;
    }

    @Override
    public void onSDKInitFailed(String message) {
        if (notifier != null) {
            notifier.updateScoreFailed(1, 400, "查询失败!");
        }
    }
}
