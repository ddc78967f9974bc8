// Stand-in for the yjf offer wall SDK's score query/consume task. The ad server keeps the
// points and can't be had here, so the notifier hears of a failure.
package com.lorririo.yjf.scorewall;

import android.content.Context;

import com.lorririo.yjf.sdk.widget.UpdateScordNotifier;

public class ScoreTask implements Runnable {
    private final UpdateScordNotifier notifier;
    private final boolean query;

    public ScoreTask(ScoreWallSDK sdk, UpdateScordNotifier notifier, Context context, boolean query, int score) {
        this.notifier = notifier;
        this.query = query;
    }

    @Override
    public void run() {
        if (notifier != null) {
            notifier.updateScoreFailed(query ? 1 : 2, 400, query ? "查询失败!" : "消耗失败!");
        }
    }
}
