// Stand-in for the old Aliyun OSS SDK's multipart upload part.
package com.aliyun.android.oss.model;

public class Part {
    private Integer partNumber;
    private String partName;
    private String etag;

    public Part(Integer partNumber, String partName, String etag) {
        this.partNumber = partNumber;
        this.partName = partName;
        this.etag = etag;
    }

    public Integer getPartNumber() { return partNumber; }
    public String getPartName() { return partName; }
    public String getEtag() { return etag; }
}
