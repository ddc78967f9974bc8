/*
 * Sends requests through two shared loopj clients, one asynchronous and one synchronous, and
 * offers a standalone Apache HttpClient GET. Each send method first calls setHttpCommon, which
 * records the URL and parameters on the handler and sets the timeout, user agent and shared cookie
 * store. It then builds auth headers with getHeaders from SharedPreferences and passes them with
 * the request. Because the clients are static, settings applied for one request (timeout, user
 * agent, SSL factory) stay in place for all later ones.
 */
package com.brarara.wcs.http;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.wcs.util.ManifestMetaDataUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtil {
	/**
	 * Shared by every caller and reconfigured by setHttpCommon on each request.
	 */
	public static AsyncHttpClient asyncClient = new AsyncHttpClient();
	public static SyncHttpClient syncClient = new SyncHttpClient();
	/**
	 * Passed to setTimeout on each request; 20000 ms is 20 seconds.
	 */
	private static int timeoutMillis = 20000;
	
	/**
	 * When the optional trailing boolean is true, the custom SSL socket factory is applied; if it
	 * is omitted or false, the client's SSL settings are left as they were.
	 */
	public static RequestHandle getWithHeaders(
			String url,
			RequestParams params,
			Application application,
			BaseAsyncHttpResponseHandler responseHandler,
			boolean... isHttps
			){
		setHttpCommon(asyncClient,url,params,application,responseHandler,isHttps);
		Header[] headers = getHeaders(application,url);
		return asyncClient.get(application, url, headers, params, responseHandler);
	}
	
	public static RequestHandle postWithHeaders(
			String url,
			RequestParams params,
			Application application,
			BaseAsyncHttpResponseHandler responseHandler,
			boolean... isHttps
			){
		setHttpCommon(asyncClient,url,params,application,responseHandler,isHttps);
		Header[] headers = getHeaders(application,url);
		return asyncClient.post(application, url, headers, params, null, responseHandler);
	}
	
	/**
	 * Uses the synchronous client, which blocks the calling thread until the handler has run, so
	 * it must not be called from the UI thread.
	 */
	public static RequestHandle syncGetWithHeaders(
			String url,
			RequestParams params,
			Application application,
			BaseAsyncHttpResponseHandler responseHandler,
			boolean... isHttps
			){
		setHttpCommon(syncClient,url,params,application,responseHandler,isHttps);
		Header[] headers = getHeaders(application,url);
		return syncClient.get(application, url, headers, params, responseHandler);
	}
	
	public static RequestHandle syncPostWithHeaders(
			String url,
			RequestParams params,
			Application application,
			BaseAsyncHttpResponseHandler responseHandler,
			boolean... isHttps
			){
		setHttpCommon(syncClient,url,params,application,responseHandler,isHttps);
		Header[] headers = getHeaders(application,url);
		return syncClient.post(application, url, headers, params, null, responseHandler);
	}
	
	
	public static void setHttpCommon(
			final AsyncHttpClient client,
			final String url,
			final RequestParams params,
			final Application application,
			final BaseAsyncHttpResponseHandler responseHandler,
			final boolean... isHttps
			){
		// Any exception here is only printed, and the request is still sent. For example, a null
		// params fails at toString, so the timeout, user agent and cookie steps are skipped.
		try {
			if (isHttps.length > 0 && isHttps[0]) {
				enableTrustAllSsl(responseHandler);
			} 

			responseHandler.setHttpUrl(url);
			responseHandler.setHttpParams(params.toString());
			
			client.setTimeout(timeoutMillis);

			String channel = ManifestMetaDataUtils.getString(application, "UMENG_CHANNEL");
			// A missing or non-numeric channel meta-data value falls back to "20".
			if(!StringUtils.isNumeric(channel)) {
				channel = "20"; // default channel
			}
			// Eight fields joined by semicolons, with the version code padded to two digits;
			// version name "1.2" with code 5 gives a value starting "1.2;05;".
			String userAgent = String.format(Locale.getDefault(), "%s;%02d;%s;%s;%s;%s;%s;%s", 
							AndroidUtil.getVersionName(application), 
							AndroidUtil.getVersionCode(application), 
							Build.MODEL, Build.VERSION.RELEASE,
							Locale.getDefault(), AndroidUtil.getNetworkStatus(application)[0], 
							AndroidUtil.getNetworkOperatorName(application),
							channel
							);
			AndroidUtil.debug("userAgent", userAgent);
			client.setUserAgent(userAgent);
			// Runs on every request because the cookie store is created lazily from the
			// Application.
			applyCookieStore(application);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void applyCookieStore(Application application){
		// Assumes the Application is a LabawcsApp. The store is cached there, so both clients and
		// later calls share one PersistentCookieStore, and cookies received by one client are sent
		// by the other.
		CookieStore cookieStore = ((LabawcsApp) application).getCookieStore();
		if (cookieStore == null) {
			cookieStore = new PersistentCookieStore(application);
			((LabawcsApp) application).setCookieStore(cookieStore);
		}
		asyncClient.setCookieStore(cookieStore);
		syncClient.setCookieStore(cookieStore);
	}
	
	private static void enableTrustAllSsl(BaseAsyncHttpResponseHandler responseHandler) throws KeyStoreException, IOException,
			NoSuchAlgorithmException, CertificateException, KeyManagementException, UnrecoverableKeyException {

		// Sets the factory only on asyncClient, so the https flag has no effect on the synchronous
		// client.
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		asyncClient.setSSLSocketFactory(sf);
	}
	
	/**
	 * Builds a fresh client per call and shuts its connection manager down afterwards. Lines are
	 * appended without separators, so the result has no line breaks, and a response without an
	 * entity yields "".
	 */
	public static String apacheHttpGet(String url) throws ClientProtocolException, IOException {
		StringBuffer content = new StringBuffer();
		HttpClient client = createApacheClient();
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			InputStream instream = entity.getContent();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
				String str = null;
				try {
					while ((str = reader.readLine()) != null) {
						content.append(str);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				instream.close();
			}
		}
		client.getConnectionManager().shutdown();		
		return content.toString();
	}
	
	/**
	 * Builds headers from the stored customer token; with no token, only Version and Source are
	 * sent.
	 */
	public static Header[] getHeaders(Application application, String url) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(application);
		String httpsToken = pre.getString("customerToken", "");
		List<Header> headerList = new ArrayList<Header>();
		if (StringUtils.isNotEmpty(httpsToken)) {
			// "https" is tested before "http" because every https URL also starts with "http".
			if (url.startsWith("https")) {
				// Over https the stored token is sent unchanged.
				headerList.add(new BasicHeader("Token", httpsToken));
			} else if (url.startsWith("http")) {
				long uesrId = pre.getLong("customerId", 0);
				// The token is Base64-decoded, and 16 bytes from offset 8 become the key for
				// signing the customer id. The decoded token must therefore be at least 24 bytes,
				// or arraycopy throws.
				byte[] seed = Base64.decode(httpsToken, Base64.DEFAULT);
				byte[] copy = new byte[16];
				System.arraycopy(seed, 8, copy, 0, 16);
				String signature = null;
				try {
					// If encrypt fails, the Signature header is left out but the Token header is
					// still sent.
					signature = AndroidUtil.encrypt(String.valueOf(uesrId), copy).trim();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Over plain http the Token header carries Base64 of "customerId=<id>"; id 42
				// gives Base64 of "customerId=42". trim drops the trailing newline that
				// Base64.DEFAULT appends.
				String httpToken = Base64.encodeToString(("customerId="+uesrId).getBytes(), Base64.DEFAULT).trim();
				headerList.add(new BasicHeader("Token", httpToken));
				if (signature != null)
					headerList.add(new BasicHeader("Signature", signature));
			}
		}
		
		// Added for every URL, including ones that start with neither http nor https.
		headerList.add(new BasicHeader("Version",AndroidUtil.getVersionName(application)));
		headerList.add(new BasicHeader("Source","2"));
		
		Header[] headers = new Header[headerList.size()];
		headerList.toArray(headers);
		
		return headers;
	}
	
	/**
	 * Registers http on port 80 and https on port 443, using the default SSL factory with a
	 * browser-compatible hostname check. If any step throws, a DefaultHttpClient with default
	 * settings is returned instead.
	 */
	private static HttpClient createApacheClient() {
		HttpClient client = null;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			client = new DefaultHttpClient();
		}

		return client;
	}
}
