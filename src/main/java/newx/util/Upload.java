/*
 * Streams a multipart/form-data POST in which each map entry becomes a part. File and File[]
 * values become file parts, with their bytes copied from disk; other non-null values become text
 * parts. A closing boundary ends the body. Connection setup and reply handling reuse
 * HttpUtils.open and HttpUtils.read, and after each entry the listener hears the running count of
 * file bytes.
 */
package newx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.UUID;

import newx.app.Config;
import newx.component.net.OnPostFormListener;
import newx.component.net.Result;

/**
 * multipart/form-data 表单上传：String、File及File[]（同名多个文件）
 */
public class Upload {

	public static Result postForm(String url, Map<String, Object> params, OnPostFormListener listener,
								  String requestId) throws IOException {
		// A random UUID with its dashes removed makes a boundary that is unlikely to occur in the
		// content.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = HttpUtils.open(url, "POST", null, requestId);
		conn.setDoOutput(true);
		// Chunked streaming sends each part as it is written, so the whole body is never buffered
		// and no Content-Length is needed.
		conn.setChunkedStreamingMode(8192);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		long total = 0;
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				Object value = e.getValue();
				if (value instanceof File[]) {
					for (File f : (File[]) value) {
						total += writeFile(out, boundary, e.getKey(), f);
					}
				} else if (value instanceof File) {
					total += writeFile(out, boundary, e.getKey(), (File) value);
				} else if (value != null) {
					// A text part carries the value's string form; null values write no part at
					// all.
					write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + value + "\r\n");
				}
				if (listener != null) {
					// The sent count covers file bytes only, not headers or text parts, and it is
					// reported once per entry, text entries included.
					listener.onProgress(requestId, total, -1);
				}
			}
		}
		// The closing delimiter is the boundary followed by two dashes.
		write(out, "--" + boundary + "--\r\n");
		out.close();
		return HttpUtils.read(conn, requestId);
	}

	private static long writeFile(OutputStream out, String boundary, String name, File file) throws IOException {
		write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		long n = 0;
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				n += read;
			}
		} finally {
			in.close();
		}
		// A CRLF ends the file data before the next boundary; the returned count excludes it.
		write(out, "\r\n");
		return n;
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(Config.charset));
	}
}
