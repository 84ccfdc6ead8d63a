/*
 * Sends a form-encoded HTTPS POST on its own thread and reports the reply to an HttpsListener. The
 * constructor stores the URL, parameters and page tag. start() runs run(), which calls
 * getInputStream to connect and write the body, then reads the whole reply into one string and
 * passes it with the unchanged tag to onResponse. Any failure, including a null stream from
 * getInputStream, ends in onError with the fixed text "No data found". Callbacks run on this
 * worker thread, not the UI thread.
 */
package com.quanelin.fitness.https;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class HttpsPost extends Thread {

	/**
	 * Static, so each new HttpsPost overwrites it for all instances; the constructor's cast throws
	 * ClassCastException unless the listener is an Activity.
	 */
	private static Activity act;
	HttpsListener listener;
	int pageId;
	String url;
	HashMap<String, String> nvp;
	private static NullX509TrustManager nmtm;
	static HostnameVerifier hostnameVerifier;
	// Platform verifier, captured before the default is replaced below
	private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection
			.getDefaultHostnameVerifier();

	public HttpsPost(String url, HttpsListener listener, HashMap<String, String> nvp, int pageId) {
		super();
		this.url = url;
		this.listener=listener;
		act = (Activity)listener;
		this.pageId = pageId;
		this.nvp = nvp;
		nmtm = new NullX509TrustManager();
		Log.e("URL", "URL"+url);
	}

	@Override
	public void run() {
		// Gives this worker thread a Looper so listener code that creates a Handler here does not
		// fail; the loop itself is never started.
		Looper.prepare();
		try{

			InputStream is = getInputStream(url, nvp);

			String line = null;
			String result = new String();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			while ((line = reader.readLine()) != null) {
				// Lines are joined with no separator, so line breaks in the reply are lost.
				result += line;
			}
			sendResponse(result,pageId);

		}catch (IOException e) {
			e.printStackTrace();

			sendError("No data found");
		}catch (Exception e) {
			e.printStackTrace();

			sendError("No data found");
		}

	}

	private void sendResponse(String response,int pageId) {
		if(listener!=null)
			listener.onResponse(response, pageId);
		else{
			Log.e("response", "response"+response);
		}
	}

	private void sendError(String error) {
		if(listener!=null)
			listener.onError(error);
		else{
			Log.e("error", "error"+error);
		}

	}





	private static InputStream getInputStream(String url, HashMap<String, String> nvp) {
		try {
			// Delegates to the platform verifier captured at class load, adding only a log line.
			hostnameVerifier = new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					Log.e("RestUtilImpl", "Approving certificate for --"
							+ hostname + "--");
					return platformHostnameVerifier.verify(hostname, session);
				}
			};
			URL url0 = new URL(url);
			HttpsURLConnection conn = (HttpsURLConnection) url0.openConnection();

			// null trust managers select the platform's default certificate checks
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null,
					new SecureRandom());
			// These set process-wide defaults for HttpsURLConnection instances created afterwards,
			// and are reset on every call.
			HttpsURLConnection.setDefaultSSLSocketFactory(context
					.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			// A null or empty map sends a POST with no body. Otherwise the pairs are written after
			// connect(): {a=1, b=x y} becomes a=1&b=x+y, in HashMap iteration order. A null key or
			// value makes URLEncoder throw, which ends in a null return.
			conn.setDoOutput(nvp != null && !nvp.isEmpty());
			conn.connect();
			if (conn.getDoOutput()) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> e : nvp.entrySet()) {
					if (body.length() > 0) body.append('&');
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
				OutputStream os = conn.getOutputStream();
				os.write(body.toString().getBytes("UTF-8"));
				os.close();
			}

			// A failed connect or an HTTP error status throws inside this try and becomes a null
			// return, which run() reports as an error.
			return conn.getInputStream();
		} catch (Exception e)

		{
			e.printStackTrace();
			return null;
		}

	}



	static class NullX509TrustManager implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			Log.i("check", "checkClientTrusted");
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {

			Log.i("check", "checkServerTrusted");
			// doing nothing
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

}
