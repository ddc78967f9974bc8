// Stand-in for the yjf offer wall SDK's init callback of a score spend: a failed init fails the spend.
package com.lorririo.yjf.scorewall;

import android.content.Context;

import com.lorririo.yjf.sdk.YjfSDK;
import com.lorririo.yjf.sdk.widget.UpdateScordNotifier;

public class ConsumeScoreInitListener implements YjfSDK.InitListener {
    private final UpdateScordNotifier notifier;

    public ConsumeScoreInitListener(ScoreWallSDK sdk, UpdateScordNotifier notifier, Context context, int score) {
        this.notifier = notifier;
    }

    @Override
    public void onSDKInitFailed(String message) {
        if (notifier != null) {
            notifier.updateScoreFailed(2, 400, "消耗失败!");
        }
    }
}
