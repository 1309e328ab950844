/*
 * A base activity for an HTTP-backed, paged list. The subclass supplies prepareReq(page), which
 * describes the request, and requestFinish(data), which turns the parsed response into items.
 * initListView binds the list and adapter, stores the paging choice and may start the first
 * request. The load listener asks for later pages with a dialog. ActivityRequestListener accepts
 * only the response tagged with the latest requestTag, fills or extends the adapter, and tells the
 * list whether more pages can load.
 */
package newx.app;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.OnHttpRequestListener;
import newx.component.net.Result;
import newx.widget.BaseXListAdapter;
import newx.widget.XListView;

public abstract class ListActivity<T> extends BaseActivity {
	
	final class ActivityRequestListener implements OnHttpRequestListener {
		
		private ListActivity host = ListActivity.this;

		@Override
		public final void onNoResponse(Result result) {
			// Only the latest request's response is accepted; replies to superseded requests are
			// dropped.
			if (result.tag.equals(host.requestTag)) {
				// A failed load still updates dividers, so an empty list shows none.
				host.listView.setDividerHeight(host.adapter.isEmpty()?0:host.dividerHeight);
				host.listView.loadComplete(false);
			}
		}

		@Override
		public final void onRequestFinish(Result data) {
			if (data.tag.equals(host.requestTag)) {			
				List<T> items = ListActivity.this.requestFinish(data.data);
				// Page START replaces the items, and any later page appends to them.
				host.adapter.setItems(items, host.begin>Config.START);
				host.listView.setDividerHeight(host.adapter.isEmpty()?0:host.dividerHeight);
				
				// more pages only when paging is on and a full page came back
				boolean hasMore = host.pageable;
				if (hasMore) {
					// With COUNT 10, exactly 10 items means more may follow, while fewer or null
					// stops paging.
					hasMore = items == null || items.size() < Config.COUNT ? false:true;
				}
				host.listView.loadComplete(hasMore);
			}
		}
	}
	
	public class ReqObj {
		public Class<?> c;
		public String method;
		public Map<String, Object> params;
		public String url;
		/**
		 * Only one of c and t is set, depending on the constructor used; startRequest passes c
		 * when it is non-null.
		 */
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
	 * Set from each startRequest return value and compared against response tags.
	 */
	String requestTag;
	protected final String GET = "get";
	protected final String POST = "post";
	/**
	 * Replaced by the list's own divider height in initListView; setDividerHeight changes it
	 * afterwards.
	 */
	private int dividerHeight = 1;
	private OnHttpRequestListener requestListener = new ActivityRequestListener();
	
	final String startRequest(boolean showDialog, int page) {
		// Stored before prepareReq runs, so the subclass sees the page through getBegin.
		this.begin = page;
		ReqObj reqObj = prepareReq(page);
		// Any method other than "post" is sent as GET.
		if (POST.equals(reqObj.method)) {
			return HttpRequest.getInstance().post(this, reqObj.url, reqObj.params, reqObj.c!=null?reqObj.c:reqObj.t, requestListener, showDialog); 
		}
		return HttpRequest.getInstance().get(this, reqObj.url, reqObj.params, reqObj.c!=null?reqObj.c:reqObj.t, requestListener, showDialog);
	}
	
	protected int getBegin() {
		return begin;
	}
	
	protected void initListView(XListView listView, BaseXListAdapter<T> adapter) {
		// Defaults to requesting immediately with paging on.
		initListView(listView, adapter, true, true);
	}
	
	protected void initListView(XListView listView, BaseXListAdapter<T> adapter, boolean request) {
		initListView(listView, adapter, request, true);
	}
	
	protected void initListView(XListView listView, BaseXListAdapter<T> adapter, boolean request, boolean pageable) {
		this.pageable = pageable;
		this.listView = listView;
		this.adapter = adapter;
		this.dividerHeight = listView.getDividerHeight();
		listView.setAdapter(adapter);
		listView.setOnLoadListener(new XListView.OnLoadListener() {
			
			@Override
			public void onLoad(int page) {
				// Later pages come from the list's load callback and show a progress dialog.
				requestTag = startRequest(true, page);
			}
		});
		
		if (request) {
			request();
		}
	}
	
	protected abstract ReqObj prepareReq(int page);
	
	protected void request() {
		// The first page is always START and loads without a dialog.
		requestTag = startRequest(false, Config.START);
	}
	
	protected abstract List<T> requestFinish(Object data);
	
	protected void setBegin(int begin) {
		this.begin = begin;
	}
	
	protected void setDividerHeight(int dividerHeight) {
		this.dividerHeight = dividerHeight;
	}
}
