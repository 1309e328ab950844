/*
 * Callbacks for a request that finished and for one that got no response.
 */
package newx.component.net;

public interface OnHttpRequestListener {
	void onRequestFinish(Result result);

	void onNoResponse(Result result);
}
