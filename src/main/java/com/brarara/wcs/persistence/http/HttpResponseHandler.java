/*
 * Callbacks for a request's progress in sizes and for its final Response.
 */
package com.brarara.wcs.persistence.http;

public interface HttpResponseHandler {
    void progress(int totalSize, int currentSize);

    void call(Response entity);
}
