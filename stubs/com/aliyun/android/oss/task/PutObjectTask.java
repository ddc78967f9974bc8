// Stand-in for the old Aliyun OSS SDK's object upload: one signed PUT of the data (bytes, a file
// path, or an entity) to the bucket's object URL.
package com.aliyun.android.oss.task;

import android.util.Log;

import com.aliyun.android.oss.OSSException;
import com.aliyun.android.oss.http.HttpMethod;
import com.aliyun.android.oss.model.ObjectMetaData;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

public class PutObjectTask extends Task {
    private final String bucketName;
    private final String objectKey;
    private final String contentType;
    private final ObjectMetaData objectMetaData = new ObjectMetaData();
    private byte[] data;
    private HttpEntity entity;
    private String uploadFilePath;

    public PutObjectTask(String bucketName, String objectKey, String contentType, String path) {
        super(HttpMethod.PUT);
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.contentType = contentType;
        this.uploadFilePath = path;
    }

    public PutObjectTask(String bucketName, String objectKey, String contentType, byte[] data) {
        this(bucketName, objectKey, contentType, (String) null);
        this.data = data;
    }

    public PutObjectTask(String bucketName, String objectKey, String contentType, HttpEntity entity) {
        this(bucketName, objectKey, contentType, (String) null);
        this.entity = entity;
    }

    /** The bytes to send; read from the upload file when only a path was given. */
    public byte[] getData() throws IOException {
        if (data == null && uploadFilePath != null) {
            data = Files.readAllBytes(new File(uploadFilePath).toPath());
        }
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
        this.entity = null;
    }

    public void setUploadFilePath(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
    }

    public ObjectMetaData getObjectMetaData() {
        return objectMetaData;
    }

    @Override
    protected void prepare() {
        if (accessId == null || accessKey == null) {
            throw new IllegalArgumentException("Access id and key not set!");
        }
    }

    @Override
    protected HttpUriRequest createRequest() {
        // an endpoint given as an IP address takes the bucket in the path
        HttpPut put = new HttpPut(defaultHost.matches("[0-9.]+(:[0-9]+)?") ? "http://" + defaultHost + "/" + bucketName + "/" + objectKey
                : "http://" + bucketName + "." + defaultHost + "/" + objectKey);
        try {
            put.setEntity(entity != null ? entity : new ByteArrayEntity(getData()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String date = ossHttpTool.getGMTDate();
        StringBuilder ossHeaders = new StringBuilder();
        for (Map.Entry<String, String> attr : objectMetaData.getCustomAttrs().entrySet()) {
            put.setHeader(attr.getKey(), attr.getValue());
            ossHeaders.append(attr.getKey()).append(':').append(attr.getValue()).append('\n');
        }
        put.setHeader(CONTENT_TYPE, contentType);
        put.setHeader(DATE, date);
        put.setHeader(AUTHORIZATION, ossHttpTool.generateAuthorization(accessId, accessKey,
                "PUT\n\n" + contentType + "\n" + date + "\n" + ossHeaders + "/" + bucketName + "/" + objectKey));
        return put;
    }

    /** Uploads and gives the stored object's ETag, or null when the upload failed. */
    public String getResult() {
        try {
            HttpResponse response = execute();
            Header etag = response.getFirstHeader(ETAG);
            return etag == null ? null : etag.getValue();
        } catch (OSSException e) {
            Log.e("PutObjectTask", "upload of " + objectKey + " failed", e);
            return null;
        } finally {
            shutdown();
        }
    }
}
