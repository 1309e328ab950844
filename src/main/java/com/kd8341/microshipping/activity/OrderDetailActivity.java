/*
 * Shows one order's details and the actions its status allows. onCreate takes the order, or only
 * its id, from the intent, and load asks the server for the full order; the returned tag is kept
 * in orderTag. KdHandle.onRequestFinish sorts responses by tag. The detail response runs init and
 * then fill, which build and fill the screen. The confirm or cancel response from opt, tagged
 * optTag, either opens the rating screen or finishes. holder, player and courier are set only once
 * the detail has arrived, so the click handlers depend on that order of events.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.AudioPlayer;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.dialog.ConfirmDialog;
import com.kd8341.microshipping.dialog.RedbagDialog;
import com.kd8341.microshipping.model.Courier;
import com.kd8341.microshipping.model.Order;
import com.kd8341.microshipping.model.Redbag;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.img.Picture;
import com.kd8341.microshipping.widget.img.PreviewActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

import newx.app.BaseActivity;
import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.UIUtils;
import newx.util.Utils;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements OnClickListener {
	private Order order;
	private String optTag;
	private Holder holder;
	private boolean isConfirm;
	private RedbagDialog redbagDlg;
	private String orderTag;
	private HttpHandle handle = new KdHandle();
	private AudioPlayer player;
	private Courier courier;

	/**
	 * Adds or removes only the translucent-status bit and leaves the other window flags as they
	 * were; the tint manager in onCreate then paints the area behind the status bar.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.blue);
		// Only order.id is used from this object; load sends it, and the detail response replaces
		// the whole field.
		order = (Order) getIntent().getSerializableExtra("order");
		if (order == null) { // a tapped order notification (PushReceiver) gives only "order_id"
			order = new Order();
			order.id = getIntent().getStringExtra("order_id");
		}
		load();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			// player and holder exist only after init, which runs after a successful detail
			// response.
			player.play(holder.play, order.file);
			break;

		case R.id.opt1:
			// The action is chosen from the label that fill gave opt1, so these strings must match
			// fill's labels exactly; any other label does nothing.
			String text = holder.opt1.getText().toString();
			if ("取消订单".equals(text)) {
				opt(false);
			} else if ("确认完成".equals(text)) {
				opt(true);
			} else if ("退款中".equals(text)) {
				// after sale detail
				Intent intent = new Intent(this, AfterSaleDetailActivity.class);
				intent.putExtra("id", order.id);
				startActivity(intent);
			} else if ("评价".equals(text)) {
				// 跳跳跳评价页面
				Intent intent = new Intent(this, OrderFinishActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
			}
			break;
		case R.id.opt2:
			// after sale apply

			Intent intent = new Intent(this, AfterSaleActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
			// This screen closes after opening the after-sale form, so returning from that form
			// does not come back here.
			finish();
			break;
		case R.id.contact:
			getCallPermission();
			// courier is set by fill from the loaded order. The permission request above returns
			// at once without waiting for the user, and call is attempted right away; if it fails,
			// call shows a toast.
			call(this, courier.phone);
			break;

		}

	}

	/**
	 * Runs only after the detail response arrives. orderType "1" shows the send section, and any
	 * other type shows the help section, with either the text content or the recording player
	 * depending on whether order.file is empty.
	 */
	private void init() {
		TextView timeText = (TextView) findViewById(R.id.timeText);
		TextView rewardText = (TextView) findViewById(R.id.rewardText);

		if ("1".equals(order.orderType)) {
			findViewById(R.id.send).setVisibility(View.VISIBLE);
			timeText.setText("取货时间");
			rewardText.setText("愿付酬劳");
		} else {
			findViewById(R.id.help).setVisibility(View.VISIBLE);
			if (Utils.isEmpty(order.file))
				findViewById(R.id.content).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.recording_container).setVisibility(View.VISIBLE);

			timeText.setText("预约时间");
			rewardText.setText("预付金额");
		}

		// holder is built only here, after setContentView has inflated the layout.
		holder = UIUtils.findView(this, Holder.class);
		holder.play.setOnClickListener(this);
		holder.opt1.setOnClickListener(this);
		holder.opt2.setOnClickListener(this);


		findViewById(R.id.contact).setOnClickListener(this);

		player = new AudioPlayer();
	}

	/**
	 * Puts order.id in place of "{id}" in the detail URL. Keeping the returned tag lets the
	 * handler tell this response apart from the opt response.
	 */
	private void load() {
		Map<String, Object> params = KdUtils.getLoginParams();
		String url = Urls.orderDetail.replace("{id}", order.id);
		orderTag = HttpRequest.getInstance().get(this, url, params,
				Order.class, handle, false);
	}

	/**
	 * Requires init to have run so that holder exists.
	 */
	private void fill() {
		// When bookTime equals the immediate-pickup label, the date stays blank and the time shows
		// that label. Otherwise bookTime must have at least 16 characters: characters 0–9 become
		// the date and 11–15 the time, with index 10 skipped as the separator.
		holder.date
				.setText("立即取货".equals(order.bookTime) ? "" : order.bookTime
						.substring(0, 10));
		holder.time
				.setText("立即取货".equals(order.bookTime) ? "立即取货" : order.bookTime
						.substring(11, 16));
		holder.reward.setText(order.price + " 元");
		holder.sn.setText(order.sn);

		if ("1".equals(order.orderType)) {
			// distance is divided by 1000f, so 2500 becomes 2.5, which is formatted by toCurrency
			// and followed by " km".
			holder.distance.setText(KdUtils.toCurrency(order.distance / 1000f)
					+ " km");
			holder.from.setText(order.shipperAddress);
			holder.to.setText(order.deliveryAddress);

			holder.type.setText(order.itemTypeName);
			holder.objName.setText(order.name);
			holder.value.setText(order.itemPrice);

			holder.sendName.setText(order.shipperName);
			holder.sendTel.setText(order.shipperPhone);

			holder.receiveName.setText(order.deliveryName);
			holder.receiveTel.setText(order.deliveryPhone);
		} else {
			holder.name.setText(order.name);
			holder.address.setText(order.shipperAddress);
			// Uses the same empty-file test as init, so the filled view is the one init made
			// visible.
			if (Utils.isEmpty(order.file))
				holder.content.setText(order.note);
			else
				holder.length.setText(order.length);
		}

		// Kept in a field for the contact click and the avatar preview. When the order has no
		// courier, the courier section stays hidden.
		courier = order.courier;
		if (courier != null) {
			findViewById(R.id.kd).setVisibility(View.VISIBLE);

			KdUtils.loadImage(this, courier.image, holder.avatar);
			holder.avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<Picture> pics = new ArrayList<>();
					Picture picture = new Picture();
					picture.isLocal = false;
					picture.path = courier.image;
					pics.add(picture);
					Intent intent = new Intent(OrderDetailActivity.this, PreviewActivity.class);
					intent.putParcelableArrayListExtra("pics", pics);
					startActivity(intent);
				}
			});
			holder.courier.setText(courier.name);
			holder.count.setText(courier.ordersCount + " 单");
			holder.up.setText(courier.ups);
			holder.down.setText(courier.downs);

			// The reach-distance row is visible only in status "30", though its text is set for
			// every status.
			findViewById(R.id.reachDistanceLay).setVisibility(
					"30".equals(order.status) ? View.VISIBLE : View.GONE);
			holder.reachDistance.setText(KdUtils.toCurrency(courier.reachDistance / 1000f));
		}

		// The after-sale flag takes priority over status. Statuses not listed here leave both
		// buttons untouched. In status "30", only types "2" and "4" get the confirm button, while
		// every type gets the refund button.
		if (order.isAftersale) {
			holder.opt1.setText("退款中");
			holder.opt1.setVisibility(View.VISIBLE);
		} else if ("20".equals(order.status)) {
			holder.opt1.setText("取消订单");
			holder.opt1.setVisibility(View.VISIBLE);
		} else if ("30".equals(order.status)) {
			if ("2".equals(order.orderType) || "4".equals(order.orderType)) {
				holder.opt1.setText("确认完成");
				holder.opt1.setVisibility(View.VISIBLE);
			}

			holder.opt2.setText("退款");
			holder.opt2.setVisibility(View.VISIBLE);
		} else if ("40".equals(order.status)) {
			holder.opt2.setText("退款");
			holder.opt2.setVisibility(View.VISIBLE);
		} else if ("50".equals(order.status)) {
			holder.opt1.setText("确认完成");
			holder.opt1.setVisibility(View.VISIBLE);
			holder.opt2.setText("退款");
			holder.opt2.setVisibility(View.VISIBLE);
		} else if ("70".equals(order.status)) {
			holder.opt1.setText("评价");
			holder.opt1.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Nothing is sent until the positive button is pressed. isConfirm records which request optTag
	 * belongs to, so the handler knows whether to open the rating screen or just close.
	 */
	private void opt(final boolean confirm) {
		new ConfirmDialog(this)
				.setCaption("提示")
				.setMessage(
						confirm ? "确认订单后费用会直接支付给接单者，确定吗？"
								: "确定要取消该订单吗？").setNegativeButton("否", null)
				.setPositiveButton("是", new OnClickListener() {

					@Override
					public void onClick(View v) {
						isConfirm = confirm;
						Map<String, Object> params = KdUtils.getLoginParams();
						String url = confirm ? Urls.confirm : Urls.cancel;
						url = url.replace("{id}", order.id);

						optTag = HttpRequest.getInstance().execute(
								OrderDetailActivity.this, url, "PUT",
								params, Redbag.class, handle, false);
					}
				}).show();
	}

	/**
	 * Sets Global.refreshOrder, as the cancel path does, then replaces this screen with the rating
	 * screen.
	 */
	private void comment() {
		// 跳跳跳评价页面
		Intent intent = new Intent(this, OrderFinishActivity.class);
		intent.putExtra("order", order);
		startActivity(intent);
		Global.refreshOrder = true;
		finish();
	}

	class KdHandle extends HttpHandle {

		@Override
		public void onNoResponse(String tag) {
			super.onNoResponse(tag);
		}

		@Override
		public void onRequestFinish(Result result) {
			super.onRequestFinish(result);
			LogUtils.i(result.json);
			// The detail response returns early here, so the opt branch below never sees it.
			if (result.tag.equals(orderTag)) {
				order = (Order) result.data;
				if (order != null) {
					init();
					fill();
				} else {
					Utils.showToast(OrderDetailActivity.this, "查询订单信息失败！");
				}
				return;
			}
			if (result.tag.equals(optTag)) {
				try {
					// Success is read from the "code" field of the raw JSON, and only 0 counts.
					// Any other code, or any parse error, is ignored and the screen stays open.
					JSONObject json = new JSONObject(result.json);
					int code = json.getInt("code");
					if (code == 0) {
						if (isConfirm) {
							if (code == 0)
								comment();
						} else {
							Global.refreshOrder = true;
							finish();
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Holds the views that UIUtils.findView binds in init.
	 */
	public static class Holder {
		TextView address, content, length, type, objName, value, from, to,
				sendName, sendTel, receiveName, receiveTel, down, up, courier,
				count, time, date, name, reward, distance, opt1, opt2,
				reachDistance, sn;
		ImageView play;
		CircleImageView avatar;
	}

	/**
	 * Request code passed with the CALL_PHONE permission request.
	 */
	public static final int REQUEST_CODE_ASK_CALL_PHONE =123;

	/**
	 * Does nothing below API 23 or when CALL_PHONE is already granted.
	 */
	public void getCallPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int checkCallPhonePermission = ContextCompat.checkSelfPermission(OrderDetailActivity.this,Manifest.permission.CALL_PHONE);
			if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
				// The explanation dialog is shown only when the system will not show its own
				// rationale; when it will, the permission is asked for at once.
				if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
					showMessageOKCancel("需要获取电话权限", new  DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(OrderDetailActivity.this,
									new String[]{Manifest.permission.CALL_PHONE},
									REQUEST_CODE_ASK_CALL_PHONE);
						}
					});
				} else {
					ActivityCompat.requestPermissions(OrderDetailActivity.this,
							new String[]{Manifest.permission.CALL_PHONE},
							REQUEST_CODE_ASK_CALL_PHONE);
				}
			}
		}
	}
	/**
	 * ACTION_CALL dials at once and needs CALL_PHONE. Any exception, such as a SecurityException
	 * when the permission is missing, ends in the permission toast.
	 */
	public void call(Context context, String phoneNumber) {
		try {
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneNumber));
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(OrderDetailActivity.this, "未获取电话权限，请先设置权限", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Confirm dialog whose positive button runs okListener; the negative button just dismisses it.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new android.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("确定", okListener)
				.setNegativeButton("取消", null)
				.create()
				.show();
	}
}
