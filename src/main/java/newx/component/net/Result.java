/*
 * Plain holder filled by HttpUtils.read; json stays null for error responses.
 */
package newx.component.net;

/**
 * 请求结果：tag为请求ID，json为返回内容，data为解析后的对象，responseCode为HTTP状态码（未收到回复时为0）
 */
public class Result {
	public String tag;
	public String json;
	public Object data;
	public int responseCode;
}
