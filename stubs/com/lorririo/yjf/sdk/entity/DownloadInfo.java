// Stand-in for the yjf offer wall SDK's download record.
package com.lorririo.yjf.sdk.entity;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    public int id;
    public String downloadUrl;
    public String fileName;
    public String title;
    public String savePath;
    public long fileSize;
}
