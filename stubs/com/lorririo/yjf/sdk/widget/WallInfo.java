// Stand-in for the yjf offer wall SDK's ad record. state: 0 new, 1 downloading, 2 downloaded,
// 3 installed.
package com.lorririo.yjf.sdk.widget;

import com.lorririo.yjf.sdk.entity.DownloadInfo;

import java.io.Serializable;

public class WallInfo implements Serializable {
    public int id;
    public int ownerId;
    public int state;
    public int step;
    public int isDp;
    public long strategyId;
    public long strategyDetailId;
    public int delay_time;
    public int page_type;
    public int bannerTag;
    public String title;
    public String packageName;
    public int isDownload;
    public int resourceSize;
    public String resourceUrl;
    public String fileName;
    public int interval;
    public String adimage_url;
    public int adimage_width;
    public int adimage_height;
    public String ad_url;
    public int ad_type;
    public String score_msg;
    public GeneralInfo generalInfo;
    public DownloadInfo downloadInfo;
}
