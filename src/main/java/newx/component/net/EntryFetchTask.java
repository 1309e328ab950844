/*
 * Downloads the body of Config.entry on a background thread and hands that text, which may be
 * empty, to the callback on the UI thread.
 */
package newx.component.net;

import android.os.AsyncTask;

import newx.app.Config;
import newx.util.HttpUtils;

/**
 * 在后台请求/entry接口
 */
final class EntryFetchTask extends AsyncTask<Object, Object, String> {

	private EntryCallback callback;

	public EntryFetchTask(HttpRequest request, EntryCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final String doInBackground(Object... params) {
		// The whole response text is used as the new IP.
		return HttpUtils.downloadToString(Config.entry, null, "");
	}

	/**
	 * NOTICE 获取/entry的IP后，需要对后面全部任务的URL进行替换
	 */
	@Override
	protected final void onPostExecute(String ip) {
		super.onPostExecute(ip);
		if (callback != null) {
			callback.onIpFetched(ip);
		}
	}
}
