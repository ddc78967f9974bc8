// Stand-in for the yjf offer wall SDK's download state of one ad.
package com.lorririo.yjf.sdk.download;

import com.lorririo.yjf.sdk.widget.WallInfo;

public class AdStateHolder {
    public WallInfo wallInfo;

    public AdStateHolder(WallInfo wallInfo) {
        this.wallInfo = wallInfo;
    }
}
