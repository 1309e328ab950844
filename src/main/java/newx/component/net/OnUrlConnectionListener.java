/*
 * HttpUtils.open calls this after setting method and timeouts, so it can override them.
 */
package newx.component.net;

import java.net.HttpURLConnection;

/**
 * 连接建立前对HttpURLConnection进行设置
 */
public interface OnUrlConnectionListener {
	void onUrlConnection(HttpURLConnection connection, String requestId);
}
