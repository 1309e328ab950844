/*
 * Reads a whole stream into bytes or a string, closing the stream, and writes a byte array to a
 * file after creating any missing parent directories. The public methods report failure as null or
 * false instead of throwing.
 */
package newx.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * 读取整个流为字符串，并关闭流
	 */
	public static String read(InputStream in, String charset) {
		try {
			return new String(readBytes(in), charset);
		} catch (IOException e) {
			return null;
		}
	}

	static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closed in finally, so the stream is released whether reading succeeds or fails.
			in.close();
		}
	}

	/**
	 * 保存到文件，目录不存在时先创建
	 */
	public static boolean saveToFile(byte[] data, File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// The result of mkdirs is not checked; if the directory is still missing, the
			// FileOutputStream constructor throws and false is returned.
			parent.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
