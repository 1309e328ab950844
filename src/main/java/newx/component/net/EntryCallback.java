/*
 * Receives the IP text fetched from Config.entry after a request fails. If it is empty, the
 * request reports no response and frees its slot. Otherwise it stores the IP, rewrites and
 * restarts the request, and rewrites every queued URL.
 */
package newx.component.net;

import java.util.Iterator;

import newx.app.Config;
import newx.util.Utils;

class EntryCallback {
	final RequestTask task;
	final Result result;

	EntryCallback(RequestTask task, Result result) {
		this.task = task;
		this.result = result;
	}

	public void onIpFetched(String ip) {
		if (Utils.isEmpty(ip)) {
			task.params.listener.onNoResponse(result);
			task.runNext();
		} else {
			Config.IP = ip;
			// 将该请求继续重新开始
			task.params.url = task.params.url.replaceFirst(task.params.oldIp, Config.IP);
			// 标记已替换过IP，再次失败时不再请求/entry
			task.params.ipReplaced = true;
			// Restarts without changing the running counters, because the failed task never called
			// runNext and its slot is reused.
			task.owner.startRequest(task.params, task.priority);
			// 对队列中待运行的请求进行IP替换
			RequestParams temp;
			if (task.owner.priorityQueue != null) {
				for (Iterator<RequestParams> iterator = task.owner.priorityQueue.iterator(); iterator.hasNext();) {
					temp = iterator.next();
					// replaceFirst reads oldIp as a regular expression.
					temp.url = temp.url.replaceFirst(temp.oldIp, Config.IP);
				}
			}
			if (task.owner.normalQueue != null) {
				for (Iterator<RequestParams> iterator = task.owner.normalQueue.iterator(); iterator.hasNext();) {
					temp = iterator.next();
					temp.url = temp.url.replaceFirst(temp.oldIp, Config.IP);
				}
			}
		}
		// Set on both branches once the fetch has finished.
		task.owner.entryReady = true;
	}
}
