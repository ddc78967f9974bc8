/*
 * Sends a file as a video/mp4 HTTP entity and reports its upload progress by routing the body
 * through a CountingOutputStream.
 */
package com.brarara.wcs.http.uploadvideo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class CustomFileEntity extends FileEntity{
	private final ProgressListener progressListener;
	
	public CustomFileEntity(ProgressListener progressListener, File file){
		super(file, "video/mp4");
		this.progressListener = progressListener;
	}
	
	@Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // Each writeTo call creates a new counter, so a repeated write reports its total from zero
        // again.
        super.writeTo(new CountingOutputStream(outstream, this.progressListener));
    }
}
