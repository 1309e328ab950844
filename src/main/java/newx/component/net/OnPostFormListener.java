/*
 * Upload progress callback per request; Upload always passes -1 as total.
 */
package newx.component.net;

/**
 * 表单上传进度
 */
public interface OnPostFormListener {
	void onProgress(String requestId, long sent, long total);
}
