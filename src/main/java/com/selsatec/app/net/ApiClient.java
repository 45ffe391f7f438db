/*
 * Sends form POSTs or plain GETs through HttpURLConnection and returns the whole reply body as
 * UTF-8 text. One static cookie is shared by all requests: it is taken from the Set-Cookie header
 * of a 200 reply and sent on later calls. A status other than 200 becomes an HTTP-type
 * AppException; any other failure becomes a network-type one.
 */
package com.selsatec.app.net;

import com.selsatec.app.AppException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 访问服务器的接口：表单POST与GET，返回应答文本
 */
public class ApiClient {

	public static final String UTF_8 = "UTF-8";
	private final static int TIMEOUT_CONNECTION = 20000;
	private final static int TIMEOUT_SOCKET = 20000;

	/**
	 * Shared by all threads and requests; null or empty means no Cookie header is sent.
	 */
	private static String appCookie;

	public static void cleanCookie() {
		appCookie = "";
	}

	/**
	 * GET请求
	 */
	public static String http_get(String url) throws AppException {
		return http(url, null);
	}

	/**
	 * 表单POST请求
	 */
	public static String http_post(String url, Map<String, Object> params) throws AppException {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				// Null values become empty fields, so a null uid is sent as uid=.
				body.append(URLEncoder.encode(e.getKey(), UTF_8)).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), UTF_8));
			}
		} catch (Exception e) {
			throw AppException.network(e);
		}
		return http(url, body.toString());
	}

	private static String http(String url, String body) throws AppException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_CONNECTION);
			conn.setReadTimeout(TIMEOUT_SOCKET);
			if (appCookie != null && appCookie.length() > 0)
				conn.setRequestProperty("Cookie", appCookie);
			// A non-null body selects POST, even the empty body built from an empty map; null
			// means GET.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes(UTF_8));
				out.close();
			}
			int code = conn.getResponseCode();
			// Checked before the cookie is read, so only 200 replies replace the stored cookie.
			if (code != HttpURLConnection.HTTP_OK)
				throw AppException.http(code);
			String cookie = conn.getHeaderField("Set-Cookie");
			if (cookie != null)
				appCookie = cookie;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				reply.write(buf, 0, n);
			in.close();
			return reply.toString(UTF_8);
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw AppException.network(e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
