/*
 * Carries one request's inputs plus the retry state that RequestTask and EntryCallback update as
 * the request passes through queues and tasks.
 */
package newx.component.net;

import android.content.Context;

import java.lang.reflect.Type;
import java.util.Map;

import newx.app.Config;

/**
 * 请求参数集合
 */
final class RequestParams {
	public Context context;
	public String url;
	public String method;
	public Map<String, Object> params;
	public Class<?> dataClass;
	public Type dataType;
	public OnHttpRequestListener listener;
	public String requestId;
	/**
	 * Set once the URL carries a fetched IP, so a further failure reports no response instead of
	 * fetching the entry again.
	 */
	public boolean ipReplaced = false;
	/**
	 * 在最初启动任务时的currentTag
	 */
	public String tagAtStart;
	/**
	 * 替换前的老ip地址
	 */
	public String oldIp = Config.IP;

	public RequestParams(HttpRequest httpRequest, Context context, String url, String method,
						 Map params, Class dataClass, Type dataType, OnHttpRequestListener listener,
						 String requestId) {
		this.context = context;
		this.url = url;
		this.params = params;
		this.dataClass = dataClass;
		this.dataType = dataType;
		this.listener = listener;
		this.requestId = requestId;
		this.method = method;
	}
}
