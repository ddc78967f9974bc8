/*
 * Standalone HTTPS check. initConnection builds connection parameters and a thread-safe connection
 * manager with EasySSLSocketFactory registered for https, and onCreate then uses them to GET one
 * fixed URL and read its body line by line. onCreate must call initConnection first, since both
 * fields are null until it runs.
 */
package com.brarara.wcs.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * https的测试方法,备份
 *
 */
public class TestHttpsBackup {

	/**
	 * Set only by initConnection and read by onCreate when the client is built.
	 */
	private HttpParams params;
	private ClientConnectionManager connectionManager;

	public void onCreate() {
		initConnection();
		DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, params);
		HttpGet httpGet = new HttpGet("https://203.0.113.10:8543/scorebackend/testHttpsServlet");
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity httpEntity = response.getEntity();
			InputStream inputStream = httpEntity.getContent();
			
			String line;
			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder total = new StringBuilder();
			// Lines are joined without separators, so line breaks in the body are lost.
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initConnection() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only https is registered, so http URLs cannot be routed through this manager.
		schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 8543));
		params = new BasicHttpParams();
		// Caps the pool at 30 connections in total and 30 per route. Expect: 100-continue is
		// turned off, so request bodies are sent without waiting for the server first.
		params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
		params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
		params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf8");
		connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
	}
}
