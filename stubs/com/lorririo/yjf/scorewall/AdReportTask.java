// Stand-in for the yjf offer wall SDK's shown-ads report, sent through HttpUtil2 (unanswered here).
package com.lorririo.yjf.scorewall;

import com.lorririo.yjf.sdk.net.HttpUtil2;
import com.lorririo.yjf.sdk.util.NetworkUtil;

public class AdReportTask implements Runnable {
    private final ScoreAdListSDK sdk;
    private final CharSequence ids;

    public AdReportTask(ScoreAdListSDK sdk, CharSequence ids) {
        this.sdk = sdk;
        this.ids = ids;
    }

    @Override
    public void run() {
        HttpUtil2.post(sdk.getContext(), "http://sdk.adwall.example/EScore_Service/visit/report.do",
                "uuid=" + NetworkUtil.getUuid(sdk.getContext()) + "&ids=" + ids);
    }
}
