/*
 * Polls every 100 ms on its own thread until the owner's entryReady flag is set. It then moves to
 * the main thread and does one of two things. If Config.IP has changed, it resends the request
 * with the new IP swapped into the URL. Otherwise it reports no response and starts the next task.
 */
package newx.component.net;

import android.os.Handler;
import android.os.Looper;

import newx.app.Config;

/**
 * 同一批次已请求过/entry时，等待新IP后在主线程重新请求或放弃
 */
final class RetryThread extends Thread {
	private final RequestTask task;

	RetryThread(RequestTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		while (!task.owner.entryReady) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (Config.IP != null && !Config.IP.equals(task.params.oldIp)) {
					// replaceFirst treats oldIp as a regular expression and replaces only its
					// first match in the URL.
					task.params.url = task.params.url.replaceFirst(task.params.oldIp, Config.IP);
					task.params.ipReplaced = true;
					task.owner.startRequest(task.params, task.priority);
				} else {
					Result r = new Result();
					r.tag = task.params.requestId;
					task.params.listener.onNoResponse(r);
					task.runNext();
				}
			}
		});
	}
}
