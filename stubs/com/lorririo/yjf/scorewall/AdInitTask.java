// Stand-in for the yjf offer wall SDK's task loading the first page of task ads.
package com.lorririo.yjf.scorewall;

public class AdInitTask implements Runnable {
    private final ScoreAdListSDK sdk;

    public AdInitTask(ScoreAdListSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        sdk.loadAdList(sdk.getContext(), sdk.getPageSize(), 0, 0, "0");
    }
}
