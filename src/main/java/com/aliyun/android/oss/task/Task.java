/*
 * Base for OSS requests: a subclass supplies prepare and createRequest, and execute calls them in
 * that order. It then sends the request with the task's own HttpClient and turns any status of 400
 * or above into an OSSException built from the parsed XML error body. The access id and key are
 * stored for subclasses, while the static endpoint and host are shared by every task.
 */
package com.aliyun.android.oss.task;

import com.aliyun.android.oss.OSSException;
import com.aliyun.android.oss.http.HttpMethod;
import com.aliyun.android.oss.http.IHttpHeaders;
import com.aliyun.android.oss.http.IHttpParameters;
import com.aliyun.android.oss.http.OSSHttpTool;
import com.aliyun.android.oss.model.HttpResponseError;
import com.aliyun.android.oss.xmlparser.HttpResponseErrorParser;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Task implements IHttpHeaders, IHttpParameters {
	private HttpParams httpParams = new BasicHttpParams();
	protected OSSHttpTool ossHttpTool = new OSSHttpTool();
	protected HttpClient httpClient;
	protected HttpMethod httpMethod;
	public static String defaultEndpoint = "http://oss.aliyuncs.com/";
	public static String defaultHost = "oss.aliyuncs.com";
	protected String accessId;
	protected String accessKey;

	public Task(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
		// Each task owns its own client, so shutdown affects only this task.
		this.httpClient = new DefaultHttpClient();

	}

	public void initKey(String accessKeyId, String accessKeySecret) {
		this.accessId = accessKeyId;
		this.accessKey = accessKeySecret;

	}

	/**
	 * Prepare the request message with criteria
	 */
	protected abstract void prepare();

	/**
	 * Create the http request.
	 * 
	 * @return The request created.
	 */
	protected abstract HttpUriRequest createRequest();

	/**
	 * Execute this task and make a return with HttpReponse
	 * 
	 * @return The http response.
	 */
	protected HttpResponse execute() throws OSSException {
		this.prepare();
		try {
			HttpResponse rsp = this.httpClient.execute(this.createRequest());
			// Integer division keeps the status class: 404 gives 4 and 500 gives 5, both over 3,
			// while 200 and 302 give 2 and 3 and pass through.
			if (rsp.getStatusLine().getStatusCode() / 100 > 3) { // 错误返回
				// 解析并且抛出异常
				HttpResponseError error = this.parseError(rsp);
				OSSException osse = new OSSException(error);
				throw osse;
			}

			return rsp;
		} catch (OSSException osse) {
			throw osse;
		} catch (Exception e) {// wrap
			// Network, IO and XML parse failures, including ones raised inside parseError, become
			// an OSSException.
			throw new OSSException(e);
		}
	}

	/**
	 * Parse the response http message and make a Java object will store info.
	 * 
	 * @param response the error response
	 * @return the parsed error
	 */
	protected HttpResponseError parseError(HttpResponse response)
			throws IllegalStateException, XmlPullParserException, IOException {
		HttpResponseErrorParser parser = new HttpResponseErrorParser();
		// Reads the response body stream as XML into an error model.
		HttpResponseError error = parser.parse(response.getEntity()
				.getContent());
		return error;
	}

	/**
	 * Shutdown the httpClient connection
	 */
	protected void shutdown() {
		// Closes the connection manager, after which this client cannot send further requests.
		this.httpClient.getConnectionManager().shutdown();
	}

	public String getAccessId() {
		return accessId;
	}

	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

}
