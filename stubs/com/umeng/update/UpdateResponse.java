// Stand-in for Umeng auto-update's answer about a newer version.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
    public String path;
}
