/*
 * Shows an invite screen in a WebView and lets the user share invite details once the server has
 * returned them. onCreate reads the "type" extra, sets the header title from it, configures the
 * WebView, then sends a GET to the share URL with login params plus that type. The KdHandle
 * callback stores the returned Invite, but only when the response tag matches the one kept from
 * that request. share(View) opens a lazily created ShareDialog from the stored invite and does
 * nothing until the invite has arrived.
 */
package com.kd8341.microshipping.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.dialog.ShareDialog;
import com.kd8341.microshipping.model.Invite;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.CustomProgress;
import com.kd8341.microshipping.widget.HeaderWidget;

import java.util.Map;

import newx.app.BaseActivity;
import newx.app.Config;
import newx.component.net.HttpRequest;
import newx.component.net.Result;

public class ShareActivity extends BaseActivity {

	private Invite invite;

	private WebView webView;

	private ShareDialog shareDialog;
	/**
	 * Tag returned by the request call; responses with any other tag are ignored by the handler.
	 */
	private String inviteTag;

	/**
	 * Raw "type" extra; it is sent to the server unchanged, and only the exact string "1" selects
	 * the user-invite title, so null or any other value gets the other title.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_web);
		type = getIntent().getStringExtra("type");
		HeaderWidget h = (HeaderWidget) findViewById(R.id.header);
		h.setTitle("1".equals(type) ? "邀请用户" : "邀请大拿");
		initWebView();
		request();
	}

	/**
	 * Does nothing while invite is null. The dialog is built on the first tap and reused on later
	 * taps.
	 */
	public void share(View v) {
		if (invite != null) {
			if (shareDialog == null) {
				shareDialog = new ShareDialog(this);
			}
			shareDialog.show(invite.shareText, invite.desc, invite.regUrl);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);

		webSettings.setDomStorageEnabled(true);// 设置此属性,可以在页面中有本地存储功能

		webSettings.setAppCachePath(Config.cachePath + "/www");
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		// Every link is loaded inside this WebView instead of being handed to an outside
		// browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			// The progress dialog is shown for every page start and hidden either when the page
			// finishes or once loading passes 30 percent (for example at 31), whichever comes
			// first.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				CustomProgress.getInstance().showProgress(ShareActivity.this);
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				CustomProgress.getInstance().hideProgress();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress > 30) {
					CustomProgress.getInstance().hideProgress();
				}
			}
		});
	}

	/**
	 * The type extra is added to the login param map before sending. The returned tag is kept so
	 * onRequestFinish can match this response.
	 */
	private void request() {
		Map<String, Object> params = KdUtils.getLoginParams();
		params.put("type", type);
		inviteTag = HttpRequest.getInstance().get(this, Urls.shareUrl, params,
				Invite.class, handle, false);
	}

	/**
	 * Field initializers run before onCreate, so handle is already set when request() passes it to
	 * the HTTP call.
	 */
	private HttpHandle handle = new KdHandle();

	class KdHandle extends HttpHandle {

		@Override
		public void onNoResponse(String tag) {
			super.onNoResponse(tag);
		}

		@Override
		public void onRequestFinish(Result result) {
			super.onRequestFinish(result);
			// Only the response for this screen's invite request updates the stored invite.
			if (result.tag.equals(inviteTag)) {
				invite = (Invite) result.data;
				if (invite != null) {
				}
			}
		}
	}

}
