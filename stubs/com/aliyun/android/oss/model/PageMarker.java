// Stand-in for the old Aliyun OSS SDK's list page marker, linked to the pages before and after.
package com.aliyun.android.oss.model;

public class PageMarker {
    private final String marker;
    private PageMarker previous;
    private PageMarker next;

    public PageMarker(String marker) {
        this.marker = marker;
    }

    public String getMarker() { return marker; }
    public PageMarker getPrevious() { return previous; }
    public void setPrevious(PageMarker previous) { this.previous = previous; }
    public PageMarker getNext() { return next; }
    public void setNext(PageMarker next) { this.next = next; }
}
