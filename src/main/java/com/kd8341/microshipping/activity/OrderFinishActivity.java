/*
 * Shows the courier who handled a finished order and lets the user rate them up or down once.
 * onCreate reads the order from the intent, binds the views in init, and then load fetches the
 * current order. KdHandle sorts responses by tag: a detail response refills the views, and a
 * successful rating response is parsed as an Order and refills them too. An order whose score is 0
 * shows the rating buttons. Once it is rated, a fixed label takes their place.
 */
package com.kd8341.microshipping.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.Courier;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.model.Order;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.img.Picture;
import com.kd8341.microshipping.widget.img.PreviewActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

import newx.app.BaseActivity;
import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.UIUtils;
import newx.util.Utils;

import org.json.JSONObject;

public class OrderFinishActivity extends BaseActivity implements OnClickListener {
	private Order order;
	private String optTag;
	private Holder holder;
	private String orderTag;
	private HttpHandle handle = new KdHandle();
	private Courier courier;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_finish);

		order = (Order) getIntent().getSerializableExtra("order");
		// The intent must carry an "order" extra, since this screen has no id-only fallback.
		// courier is read at once so that the contact button can dial before the detail arrives.
		courier = order.courier;
		init();
		load();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These listeners are attached only when fill finds score 0.
		case R.id.optUp:
			opt(true);
			break;

		case R.id.optDown:
			opt(false);
			break;
		case R.id.contact:
			// This check uses "> M" while getCallPermission checks ">= M" again, so on API 23
			// itself no permission request is made from here.
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {   //判断手机系统版本号
				this.getCallPermission();
			}
			call(this,courier.phone);
			break;
		}
	}

	/**
	 * Runs before load so that holder exists when the first response calls fill.
	 */
	private void init() {
		holder = UIUtils.findView(this, Holder.class);
		findViewById(R.id.kd).setVisibility(View.VISIBLE);

		findViewById(R.id.contact).setOnClickListener(this);

	}

	private void fill() {
		if (order != null) {
			courier = order.courier;
			// Expects the order to have a courier, since its image, name and counts are read
			// without a check.
			KdUtils.loadImage(this, courier.image, holder.avatar);
			holder.avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<Picture> pics = new ArrayList<>();
					Picture picture = new Picture();
					picture.isLocal = false;
					picture.path = courier.image;
					pics.add(picture);
					Intent intent = new Intent(OrderFinishActivity.this, PreviewActivity.class);
					intent.putParcelableArrayListExtra("pics", pics);
					startActivity(intent);
				}
			});
			holder.courier.setText(courier.name);
			holder.count.setText(courier.ordersCount + " 单");
			holder.up.setText(courier.ups);
			holder.down.setText(courier.downs);
			holder.price.setText(order.price + "元");

			// A score of 0 means not yet rated and shows the buttons. A score of -1 shows one
			// rated label, and any other nonzero score shows the other.
			if (order.score == 0) {
				holder.opt.setVisibility(View.VISIBLE);
				holder.optUp.setOnClickListener(this);
				holder.optDown.setOnClickListener(this);
			} else {
				holder.opt.setVisibility(View.GONE);
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText(order.score == -1 ? "已倒" : "已赞");
			}
		}
	}

	/**
	 * Same detail request as the detail screen. The tag separates its response from the rating
	 * response.
	 */
	private void load() {
		Map<String, Object> params = KdUtils.getLoginParams();
		String url = Urls.orderDetail.replace("{id}", order.id);
		orderTag = HttpRequest.getInstance().get(this, url, params,
				Order.class, handle, false);
	}

	/**
	 * Sends a PUT to the up or down URL with the order id put in place of "{id}", and keeps the
	 * tag for the handler.
	 */
	private void opt(boolean isUp) {
		Map<String, Object> params = KdUtils.getLoginParams();
		String url = isUp ? Urls.up : Urls.down;
		url = url.replace("{id}", order.id);

		optTag = HttpRequest.getInstance().execute(this, url, "PUT",
				params, Obj.class, handle, false);
	}

	class KdHandle extends HttpHandle {

		@Override
		public void onNoResponse(String tag) {
			super.onNoResponse(tag);
		}

		@Override
		public void onRequestFinish(Result result) {
			super.onRequestFinish(result);
			// On code 0, the rating response body is parsed as an Order, and fill then hides the
			// buttons if the new score is nonzero. A nonzero code shows a failure toast, and an
			// exception shows its own text.
			if (result.tag.equals(optTag)) {
				try {
					JSONObject json = new JSONObject(result.json);
					int code = json.getInt("code");
					if (code == 0) {
						order = KdUtils.parse(result, Order.class);
						fill();
					} else {
						Utils.showToast(OrderFinishActivity.this, "数据请求失败");
					}
				} catch (Exception e) {
					Utils.showToast(OrderFinishActivity.this, e.toString());
				}
			} else if (result.tag.equals(orderTag)) {
				order = (Order) result.data;
				if (order != null) {
					fill();
				} else {
					Utils.showToast(OrderFinishActivity.this, "查询订单信息失败！");
				}
			}
		}
	}

	public static class Holder {
		TextView down, up, courier, count, optDown, optUp, price, status;
		View opt;
		CircleImageView avatar;
	}
	public static final int REQUEST_CODE_ASK_CALL_PHONE =123;
	public void getCallPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int checkCallPhonePermission = ContextCompat.checkSelfPermission(OrderFinishActivity.this,Manifest.permission.CALL_PHONE);
			if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
				if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
					showMessageOKCancel("需要获取电话权限", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(OrderFinishActivity.this,
									new String[]{Manifest.permission.CALL_PHONE},
									REQUEST_CODE_ASK_CALL_PHONE);
						}
					});
				} else {
					ActivityCompat.requestPermissions(OrderFinishActivity.this,
							new String[]{Manifest.permission.CALL_PHONE},
							REQUEST_CODE_ASK_CALL_PHONE);
				}
			}
		}
	}
	public void call(Context context, String phoneNumber) {
		try {
			// ACTION_DIAL only opens the dialer with the number filled in and needs no CALL_PHONE
			// permission, so the toast here appears only when starting the dialer throws.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(OrderFinishActivity.this, "未获取电话权限，请先设置权限", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Confirm dialog whose positive button runs okListener; the negative button just dismisses it.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("确定", okListener)
				.setNegativeButton("取消", null)
				.create()
				.show();
	}
}
