/*
 * Describes one compression job: source and output paths, WebP quality, whether to delete the
 * source, a cancel flag, and the queue it was added to. CFileQueue.add sets the queue link, and
 * finish uses it to drop the request from that queue's pending set.
 */
package com.oblario.webp.compress;

public class CRequest {

    //输入（源）文件路径
    private String inputFile;
    //输出文件路径
    private String outputFile;
    //图片压缩的质量
    private int quality;
    //是否删除原图
    private boolean deleteOrigin;

    /**
     * Setting this does not remove the request; it stays pending until a dispatcher takes it and
     * calls finish.
     */
    public boolean canceled = false;

    //所在的请求列队
    protected CFileQueue requestQueue;

    public boolean isCanceled(){
        return canceled;
    }

    public void cancel(){
        canceled = true;
    }

    public String getInputFile() {
        return inputFile;
    }

    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    public String getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public int getQuality() {
        return quality;
    }

    /**
     * Passed straight to Bitmap.compress, which takes values from 0 to 100.
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean isDeleteOrigin() {
        return deleteOrigin;
    }

    public void setDeleteOrigin(boolean deleteOrigin) {
        this.deleteOrigin = deleteOrigin;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public CFileQueue getRequestQueue() {
        return requestQueue;
    }

    public void setRequestQueue(CFileQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * Clearing the pending entry lets the same paths be queued again; it does nothing for a
     * request that was never added.
     */
    public void finish() {
        if (requestQueue != null) {
            requestQueue.removeRequest(this);
        }
    }
}
