/*
 * Runs one queued request as an AsyncTask. onPreExecute either starts a new batch or cancels the
 * request. doInBackground sends the request and parses the JSON into dataClass or dataType.
 * onPostExecute reports the outcome, and on a non-2xx response without data it fetches a new IP
 * once per batch. runNext then gives the slot to the next request of the same kind.
 */
package newx.component.net;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import newx.app.Config;
import newx.util.HttpUtils;
import newx.util.Upload;
import newx.util.Utils;

final class RequestTask extends AsyncTask<Object, Object, Result> {

	RequestParams params;
	final HttpRequest owner;
	/**
	 * 是否优先请求
	 */
	boolean priority;

	public RequestTask(HttpRequest owner, RequestParams params, boolean priority) {
		super();
		this.owner = owner;
		this.params = params;
		this.priority = priority;
	}

	private Result doRequest() {
		// Normal requests cancelled through HttpRequest.cancel return null, and onPostExecute
		// ignores that result.
		if (owner.cancelled && !priority) {
			return null;
		} else {
			Result result = new Result();
			result.tag = params.requestId;
			try {
				if ("FORM".equals(params.method)) {
					result = Upload.postForm(params.url, params.params, owner.postFormListener, params.requestId);
				} else if ("GET".equals(params.method)) {
					result = HttpUtils.httpGet(params.url, params.params, owner.urlConnectionListener, params.requestId);
				} else {
					result = HttpUtils.execute(params.url, params.method, params.params, owner.urlConnectionListener, params.requestId);
				}
				// If any step throws, the exception is logged and the result is returned without
				// data.
				result.data = Utils.fromJson(result.json,
						params.dataClass != null ? params.dataClass : params.dataType);
			} catch (Exception e) {
				Log.e("HttpUtils", "", e);
			}
			return result;
		}
	}

	@Override
	protected final Result doInBackground(Object... inparams) {
		return doRequest();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		runNext();
	}

	@Override
	protected final void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (owner.cancelled && !priority) {
			// do nothing
		} else if (result == null) {
		} else {
			if (result.data == null && (result.responseCode < 200 || result.responseCode >= 300)) {
				// With no entry URL configured, or once this request has already received a new
				// IP, it gives up.
				if (Utils.isEmpty(Config.entry) || params.ipReplaced) {
					params.listener.onNoResponse(result);
					runNext();
				} else {
					// For example, with currentTag A and lastTag empty, A is stored and the fetch
					// starts. A second failure in batch A then goes to RetryThread.
					if (!owner.currentTag.equals(owner.lastTag)) {
						owner.lastTag = owner.currentTag;
						owner.entryReady = false;
						new EntryFetchTask(owner, new EntryCallback(this, result)).execute();
					} else {
						// 同一批次已请求过/entry，交由后台线程处理
						new RetryThread(this).start();
					}
				}
			} else {
				params.listener.onRequestFinish(result);
				runNext();
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (owner.cancelled && !priority) {
			// 不执行
			cancel(true);
		} else {
			// The first normal request enqueued sees normalRunning 1 and priorityRunning 0, so its
			// ID becomes the batch tag.
			if ((owner.normalRunning == 1 && owner.priorityRunning == 0)
					|| (owner.normalRunning == 0 && owner.priorityRunning == 1)) {
				// 只有一个任务在运行时，以该请求开始新的批次
				owner.currentTag = params.requestId;
				owner.lastTag = "";
			}
			params.tagAtStart = owner.currentTag;
			if (HttpUtils.checkConnection(params.context)) {
				// 进度条未显示时才显示
				if (!priority && owner.progressListener != null && !owner.progressShown) {
					owner.progressShown = true;
					owner.progressListener.showProgress(params.context);
				}
			} else {
				// 第一个请求才提示是否联网
				if (!priority && params.requestId.equals(params.tagAtStart)) {
					Toast.makeText(params.context, "请检查网络！", Toast.LENGTH_LONG).show();
				}
				// The cancel leads to onCancelled, which frees the slot through runNext.
				cancel(true);
			}
		}
	}

	/**
	 * 运行队列中的下一个请求任务
	 */
	final void runNext() {
		RequestParams poll;
		if (priority) {
			poll = owner.priorityQueue.poll();
		} else {
			poll = owner.normalQueue.poll();
		}
		// A queued request reuses this slot, so the count drops only when the queue is empty.
		if (poll != null) {
			owner.startRequest(poll, priority);
		} else {
			if (priority) {
				owner.priorityRunning--;
			} else {
				owner.normalRunning--;
			}
		}
		// The progress bar hides only when the last normal request finishes.
		if (!priority && owner.normalRunning == 0) {
			if (!priority) {
				if (owner.progressListener != null && owner.progressShown) {
					owner.progressShown = false;
					owner.progressListener.hideProgress();
				}
			}
		}
	}
}
