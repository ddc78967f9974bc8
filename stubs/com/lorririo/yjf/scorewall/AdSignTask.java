// Stand-in for the yjf offer wall SDK's task loading a page of sign-in ads.
package com.lorririo.yjf.scorewall;

public class AdSignTask implements Runnable {
    private final ScoreAdListSDK sdk;

    public AdSignTask(ScoreAdListSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        sdk.loadAdList(sdk.getContext(), sdk.getPageSize(), 0, 0, "1");
    }
}
