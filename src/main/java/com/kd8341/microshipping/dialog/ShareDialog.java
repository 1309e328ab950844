/*
 * Offers share targets in a dialog at the bottom of the screen. The first constructor builds the
 * link by putting uid, type and a hex form of id into a template, and the second uses a fixed text
 * and link. show(title, desc, url) can replace all three values before showing.
 */
package com.kd8341.microshipping.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.WeiXin;
import com.kd8341.microshipping.util.LogUtils;

/**
 * 分享
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	private Activity act;
	private String title, desc, url;

	public interface OnShareListener {

		public void onShareComplete(boolean result);
	}

	public ShareDialog(Activity act, String description, int id, String uid,
			int type) {
		super(act, R.style.DialogTheme);

		this.act = act;
		title = "我们都是大拿";
		desc = description;
		url = "http://shop.example/salesAgent/u-share.html?uid={uid}&type={type}&id={id}";
		// The id is offset and written in upper-case hex. Example: id 10 gives 10000010, which is
		// written 98968A.
		url = url.replace("{id}", Integer.toHexString(id + 10000000)
				.toUpperCase());
		url = url.replace("{uid}", uid);
		url = url.replace("{type}", String.valueOf(type));
		LogUtils.d("分享URL---->" + url);
	}

	public ShareDialog(Activity act) {
		super(act, R.style.DialogTheme);

		this.act = act;
		title = "我们都是大拿";
		desc = "帮我忙，帮我送，就下下大拿APP";
		url = "http://shop.example/page/download";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		findViewById(R.id.weixin).setOnClickListener(this);
		findViewById(R.id.friend).setOnClickListener(this);
		findViewById(R.id.qq).setOnClickListener(this);
		findViewById(R.id.zone).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weixin:
			new WeiXin(act).share(title, desc, url, false);
			break;
		case R.id.friend:
			new WeiXin(act).share(title, desc, url, true);
			break;
		}
		// Only the weixin and friend views share, with flag false or true; every click, including
		// qq, zone and cancel, dismisses the dialog.
		dismiss();
	}

	/**
	 * Replaces the values set by the constructor before showing, so one instance can share
	 * different content each time.
	 */
	public void show(String title, String desc, String url) {
		this.title = title;
		this.desc = desc;
		this.url = url;
		show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
