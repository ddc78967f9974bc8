/*
 * Uploads an object like its parent task, but first optionally compresses the payload and then
 * optionally encrypts it. Each step replaces the stored data with its result and records itself as
 * a custom metadata attribute. The flags and key are fixed at construction, while the cipher
 * algorithm can be changed through its setter before execute runs.
 */
package com.aliyun.android.oss.task;

import com.aliyun.android.oss.OSSException;
import com.aliyun.android.util.CipherUtil;
import com.aliyun.android.util.CompressUtils;
import com.aliyun.android.util.Helper;

import org.apache.http.HttpResponse;

public class PutZipEncObjectTask extends PutObjectTask {
	private boolean zipped = false;
	private boolean encrypted = false;
	/**
	 * Used when no other algorithm is set; its toString form is what gets written to the encrypt
	 * metadata attribute.
	 */
	private CipherUtil.CipherAlgorithm cipherAlgorithm = CipherUtil.CipherAlgorithm.DES;
	private byte[] encryptKey;

	public PutZipEncObjectTask(String bucketName, String objectKey, String contentType,
			String path,
			boolean isZipped, boolean isEncrypted, byte[] encryptKey) {
		super(bucketName, objectKey, contentType, path);
		this.zipped = isZipped;
		this.encrypted = isEncrypted;
		this.encryptKey = encryptKey;
	}

	public PutZipEncObjectTask(String bucketName, String objectKey, String contentType,
			byte[] data,
			boolean isZipped, boolean isEncrypted, byte[] encryptKey) {
		super(bucketName, objectKey, contentType, data);
		this.zipped = isZipped;
		this.encrypted = isEncrypted;
		this.encryptKey = encryptKey;
	}

	@Override
	protected HttpResponse execute() throws OSSException {
		// Fails before any data is touched: an encrypted upload needs a key that is non-null and
		// not empty once turned into a String.
		if (this.encrypted && (this.encryptKey == null || Helper.isEmptyString(new String(this.encryptKey)))) {
			throw new IllegalArgumentException("Encrypt key not set!");
		}

		try {
			// Compression runs first so the cipher works on the zipped bytes, which means a reader
			// must decrypt before unzipping.
			if (zipped) {
				byte[] zipped = CompressUtils.zipBytes(this.getData());
				this.setData(zipped);
				this.getObjectMetaData().addCustomAttr("x-oss-meta-compress", "zip");
			}
			if (encrypted) {
				byte[] encrypted = CipherUtil.encrypt(this.getData(), encryptKey, this.cipherAlgorithm);
				this.setData(encrypted);
				this.getObjectMetaData().addCustomAttr("x-oss-meta-encrypt", cipherAlgorithm.toString());
			}
		} catch (Exception e) {
			// A compression or cipher failure reaches the caller as an OSSException, and no
			// request is sent.
			throw new OSSException(e);
		}

		return super.execute();
	}

	public boolean isZipped() {
		return zipped;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public byte[] getEncryptKey() {
		return encryptKey;
	}

	public CipherUtil.CipherAlgorithm getCipherAlgorithm() {
		return cipherAlgorithm;
	}

	public void setCipherAlgorithm(CipherUtil.CipherAlgorithm cipherAlgorithm) {
		this.cipherAlgorithm = cipherAlgorithm;
	}
}
