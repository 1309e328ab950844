/*
 * Builds and runs HTTP requests over HttpURLConnection and turns each reply into a Result. httpGet
 * appends form-encoded params to the URL, while execute sends a body chosen from reserved keys:
 * JSON, raw bytes, or a form. Both go through open, which applies the Config timeouts and lets an
 * OnUrlConnectionListener adjust the connection. Both then call read, which records the status
 * and, below 400, the body text. Upload also reuses open and read.
 */
package newx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import newx.app.Config;
import newx.component.net.OnUrlConnectionListener;
import newx.component.net.Result;

public class HttpUtils {

	public static Result httpGet(String url, Map<String, Object> params, OnUrlConnectionListener listener,
								 String requestId) throws IOException {
		String query = encode(params);
		if (query.length() > 0) {
			// Joins with & if the URL already has a query, otherwise with ?; for example "a?x=1"
			// plus "y=2" becomes "a?x=1&y=2".
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = open(url, "GET", listener, requestId);
		return read(conn, requestId);
	}

	/**
	 * 以表单提交参数；保留键"json_params"(JSON字符串)与"stream_params"(字节数组)作为请求体原样发送
	 */
	public static Result execute(String url, String method, Map<String, Object> params,
								 OnUrlConnectionListener listener, String requestId) throws IOException {
		byte[] body;
		String contentType;
		// json_params wins over stream_params when both are set; either one becomes the whole
		// body, and every other param is ignored.
		if (params != null && params.get("json_params") != null) {
			body = params.get("json_params").toString().getBytes(Config.charset);
			contentType = "application/json; charset=" + Config.charset;
		} else if (params != null && params.get("stream_params") != null) {
			body = (byte[]) params.get("stream_params");
			contentType = "application/octet-stream";
		} else {
			// When params is null, encode yields an empty string, so an empty form body is still
			// sent.
			body = encode(params).getBytes(Config.charset);
			contentType = "application/x-www-form-urlencoded; charset=" + Config.charset;
		}
		HttpURLConnection conn = open(url, method, listener, requestId);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		return read(conn, requestId);
	}

	public static String downloadToString(String url, OnUrlConnectionListener listener, String requestId) {
		try {
			// Error statuses do not throw, so a 4xx or 5xx reply gives null json, just as an
			// IOException does.
			return httpGet(url, null, listener, requestId).json;
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	static String encode(Map<String, Object> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// Null values are dropped, and entries follow the map's iteration order; {a=1,
				// b=null, c="x y"} encodes as a=1&c=x+y.
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), Config.charset)).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), Config.charset));
			}
		}
		return sb.toString();
	}

	static HttpURLConnection open(String url, String method, OnUrlConnectionListener listener,
								  String requestId) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(Config.connectTimeout);
		conn.setReadTimeout(Config.readTimeout);
		// The listener runs last, so it can override the method or the Config timeouts before the
		// connection is made.
		if (listener != null) {
			listener.onUrlConnection(conn, requestId);
		}
		return conn;
	}

	/**
	 * 读取回复；4xx、5xx也作为结果返回，json为null，由调用者根据responseCode处理
	 */
	static Result read(HttpURLConnection conn, String requestId) throws IOException {
		Result result = new Result();
		result.tag = requestId;
		try {
			result.responseCode = conn.getResponseCode();
			// For statuses below 400, the whole body is read as text in Config.charset.
			if (result.responseCode < 400) {
				InputStream in = conn.getInputStream();
				result.json = new String(FileUtils.readBytes(in), Config.charset);
			} else if (conn.getErrorStream() != null) {
				conn.getErrorStream().close();
			}
		} finally {
			// disconnect runs in finally, so the connection is released even when reading throws,
			// before the exception propagates.
			conn.disconnect();
		}
		return result;
	}
}
