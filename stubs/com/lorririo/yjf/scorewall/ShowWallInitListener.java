// Stand-in for the yjf offer wall SDK's init callback of opening the wall: a failed init opens
// nothing and tells the wall's notifier, if any.
package com.lorririo.yjf.scorewall;

import com.lorririo.yjf.sdk.YjfSDK;

public class ShowWallInitListener implements YjfSDK.InitListener {
    private final ScoreWallSDK sdk;

    public ShowWallInitListener(ScoreWallSDK sdk, String url) {
        this.sdk = sdk;
    }

    @Override
    public void onSDKInitFailed(String message) {
        if (sdk.notifier != null) {
            sdk.notifier.updateScoreFailed(1, 400, "打开积分墙失败!");
        }
    }
}
