/*
 * Carries one job: the input path the dispatcher reads, an output path used when matching cancels,
 * size, quality and delete settings, and a cancel flag. finish() takes it out of its queue's
 * active set once processing ends, which lets the same input path be added again.
 */
package com.brarara.compress;

public class CRequest {
    /**
     * Set by CFileQueue.add(); it stays null for a request that add() refused, and finish() then
     * does nothing.
     */
    protected CFileQueue requestQueue;
    public boolean canceled = false;
    private String inputFile;
    private String outputFile;
    private int height;

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Cancellation only takes effect when a dispatcher dequeues the request.
     */
    public void cancel() {
        this.canceled = true;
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

    public void setQuality(int quality) {
        this.quality = quality;
    }

    private int width;
    private int quality;

    public boolean isDeleteOrigin() {
        return deleteOrigin;
    }

    public void setDeleteOrigin(boolean deleteOrigin) {
        this.deleteOrigin = deleteOrigin;
    }

    private boolean deleteOrigin;

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public CFileQueue getRequestQueue() {
        return requestQueue;
    }

    public void setRequestQueue(CFileQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * The dispatcher calls this when a request is canceled, skipped, done or out of retries.
     */
    public void finish() {
        if (requestQueue != null) {
            requestQueue.unregisterRequest(this);
        }
    }
}
