/*
 * A base fragment for an HTTP-backed, paged list. The subclass supplies prepareReq(page), which
 * describes the request, and requestFinish(data), which turns the response into items.
 * initListView binds the list and adapter and registers a load listener that requests later pages.
 * FragmentRequestListener accepts only the response whose tag matches the latest requestTag. It
 * fills the adapter, hides dividers on an empty list, and tells the list whether more pages can
 * load.
 */
package newx.app;

import android.support.v4.app.Fragment;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.OnHttpRequestListener;
import newx.component.net.Result;
import newx.widget.BaseXListAdapter;
import newx.widget.XListView;

public abstract class BaseListFragment<T> extends Fragment {
	
	final class FragmentRequestListener implements OnHttpRequestListener {
		
		private BaseListFragment host = BaseListFragment.this;

		@Override
		public final void onNoResponse(Result result) {
			// Responses from older requests carry other tags and are ignored, so a late reply
			// cannot overwrite newer data.
			if (result.tag.equals(host.requestTag)) {
				// Dividers are hidden on an empty list and restored to the saved height otherwise.
				host.listView.setDividerHeight(host.adapter.isEmpty()?0:host.dividerHeight);
				host.listView.loadComplete(false);
			}
		}

		@Override
		public final void onRequestFinish(Result data) {
			if (data.tag.equals(host.requestTag)) {			
				List<T> items = host.requestFinish(data.data);
				// Items replace the list on the first page (begin equal to START) and are appended
				// on any later page.
				host.adapter.setItems(items, host.begin>Config.START);
				host.listView.setDividerHeight(host.adapter.isEmpty()?0:host.dividerHeight);
				
				// more pages only when paging is on and a full page came back
				boolean hasMore = host.pageable;
				if (hasMore) {
					// With COUNT 10, a reply of 10 items allows another load, while 7 items or
					// null ends paging.
					hasMore = items==null || items.size()<Config.COUNT?false:true;
				}
				host.listView.loadComplete(hasMore);
			}
		}
	}
	
	public class ReqObj {
		/**
		 * Holds either a Class or a Type for parsing; startRequest uses c when it is set and t
		 * otherwise.
		 */
		public Class<?> c;
		public String method;
		public Map<String, Object> params;
		public String url;
		public Type t;
		
		public ReqObj(String url, String method, Map<String, Object> params, Class<?> c) {
			super();
			this.url = url;
			this.method = method;
			this.params = params;
			this.c = c;
		}
		
		public ReqObj(String url, String method, Map<String, Object> params, Type t) {
			super();
			this.url = url;
			this.method = method;
			this.params = params;
			this.t = t;
		}
	}
	
	private boolean pageable;
	private XListView listView;
	private BaseXListAdapter<T> adapter;
	private int begin;

	/**
	 * The tag of the most recently started request; responses are matched against it.
	 */
	String requestTag;
	protected final String GET = "get";
	protected final String POST = "post";
	protected final String SECTION = "section";
	
	private int dividerHeight;
	private OnHttpRequestListener requestListener = new FragmentRequestListener();
	
	final String startRequest(boolean showDialog, int page) {
		// begin is set before prepareReq so the subclass can read the page through getBegin.
		this.begin = page;
		ReqObj reqObj = prepareReq(page);
		if (POST.equals(reqObj.method)) {
			// Only the "post" method posts; any other value falls through to GET.
			return HttpRequest.getInstance().execute(getActivity(), reqObj.url, "POST", reqObj.params, reqObj.c!=null?reqObj.c:reqObj.t, requestListener, showDialog); 
		}
		return HttpRequest.getInstance().get(getActivity(), reqObj.url, reqObj.params, reqObj.c!=null?reqObj.c:reqObj.t, requestListener, showDialog);
	}
	
	protected int getBegin() {
		return begin;
	}
	
	protected void initListView(XListView listView, BaseXListAdapter<T> adapter) {
		initListView(listView, adapter, true, true);
	}
	
	protected void initListView(XListView listView, BaseXListAdapter<T> adapter, boolean request, boolean pageable) {
		this.pageable = pageable;
		this.listView = listView;
		this.adapter = adapter;
		// The list's own divider height is saved so it can be restored after an empty result.
		this.dividerHeight = listView.getDividerHeight();
		listView.setAdapter(adapter);
		listView.setOnLoadListener(new XListView.OnLoadListener() {
			
			@Override
			public void onLoad(int page) {
				// Page loads triggered by the list show a progress dialog, while the first request
				// through request() does not.
				requestTag = startRequest(true, page);
			}
		});
		
		if (request) {
			request();
		}
	}
	
	protected abstract ReqObj prepareReq(int page);
	
	protected void request() {
		requestTag = startRequest(false, Config.START);
	}
	
	protected abstract List<T> requestFinish(Object data);
	
	protected void setBegin(int begin) {
		this.begin = begin;
	}
}
