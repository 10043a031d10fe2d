/*
 * Performs one blocking HTTP or HTTPS request, picked by a case-insensitive "https" prefix on the
 * URL, and writes the params string as a UTF-8 JSON body with the given method. The response code
 * goes into the caller's Status. For codes below 300, the body lines are joined without line
 * breaks and returned. Errors after the connection is opened are logged and swallowed, giving an
 * empty string, while errors from opening the connection reach the caller.
 */
package com.meituan.android.common.unionid.oneid.network;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

/**
 * A simple HTTP client that sends a request body to a server over HTTP or
 * HTTPS, chosen by the URL scheme.
 */
public class OneIdNetworkTool {

	/**
	 * The same 300000 ms value is used for both the connect and the read timeout.
	 */
	private static Integer sConnectTimeout = 300000;// http connect time out, 5 minutes
	private static String sCharset = "UTF-8"; // http body charset, default utf-8
    public static final String POST = "POST";
	public static final String PUT = "PUT";

	private static String sContentType = "application/json;charset=UTF-8";

	private static final String TAG_LOG = "OneIdTool";
	/**
	 * use http to request API server.
	 * @param baseUrl server API
	 * @param params The parameter of API.
	 * @return  API server return the result.
	 * @throws Exception
	 */
	public static String request(String baseUrl, String params, Status status, String method)
			throws Exception {
		// Opened outside the try, so a malformed URL or a failure to open propagates to the caller
		// instead of being logged here.
		HttpURLConnection connection = getConnection(baseUrl);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setRequestMethod(method);
		connection.setRequestProperty("Accept-Charset", sCharset);
		connection.setRequestProperty("Content-Type", sContentType);
		connection.setConnectTimeout(sConnectTimeout);
		connection.setReadTimeout(sConnectTimeout);
		OutputStream os = null;
		InputStream is = null;
		InputStreamReader in = null;
		BufferedReader br = null;
		BufferedOutputStream bos=null;
		StringBuilder strBuilder = new StringBuilder();
		try {
			os = connection.getOutputStream();
			bos=new BufferedOutputStream(os);
			bos.write(params.getBytes("UTF-8"));
			bos.flush();
			// Set before the body is read; if getResponseCode throws, mCode keeps whatever it held
			// before, such as the previous attempt's code or the initial 0.
			status.mCode = connection.getResponseCode();
			// Codes under 300 include every 2xx reply, not only 200, so those bodies are returned
			// even though the handler retries anything but 200.
			if (connection.getResponseCode() < 300) {
				is = connection.getInputStream();
				in = new InputStreamReader(is);
				// The reader above is given no charset, so the reply is decoded with the platform
				// default rather than sCharset.
				br = new BufferedReader(in);
				String tempLine = null;
				while ((tempLine = br.readLine()) != null) {
					// readLine strips line terminators, so a multi-line reply comes back as one
					// joined string.
					strBuilder.append(tempLine);
				}

			} else {
				// Thrown only to reach the catch below, which logs the code; the builder stays
				// empty, so the caller gets an empty string.
				throw new Exception("HTTP Request is not success, Response code is "
						+ connection.getResponseCode());
			}
		} catch (Exception e) {
			Log.e(TAG_LOG, "httpPost is error:" + e.getMessage(), e);
		} finally {
			// The nested finally blocks make sure disconnect still runs when closing a stream
			// throws.
			try {
				if (bos != null) {
					bos.close();
				}
				if (os != null) {
					os.close();
				}
			} finally {
				try {
					if (br != null) {
						br.close();
					}
					if (in != null) {
						in.close();
					}
					if (is != null) {
						is.close();
					}
				} finally {
					connection.disconnect();
				}
			}
		}
		return strBuilder.toString();
	}

	private static HttpURLConnection getConnection(String urlStr)
			throws KeyManagementException, NoSuchAlgorithmException, IOException {
		HttpURLConnection conn = null;
		if (urlStr.toLowerCase().startsWith("https")) {
			conn = getHttpsConnection(urlStr);
		} else {
			conn = getHttpConnection(urlStr);
		}
		return conn;
	}

	private static HttpURLConnection getHttpConnection(String urlStr) throws IOException {
		URL url = new URL(urlStr);
		return (HttpURLConnection) url.openConnection();
	}

	private static HttpsURLConnection getHttpsConnection(String urlStr)
			throws IOException, NoSuchAlgorithmException, KeyManagementException {
		URL url = new URL(urlStr);
		return (HttpsURLConnection) url.openConnection();
	}

	/**
	 * Mutable out-parameter that lets the caller see the response code alongside the returned
	 * body; one instance may be reused across attempts.
	 */
	public static class Status {
		public int mCode;
	}
}
