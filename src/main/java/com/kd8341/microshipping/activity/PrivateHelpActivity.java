/*
 * Collects a private help request for the courier named in the intent. The request holds typed
 * text or a recorded audio file, plus a time, an address, a title and a reward, and it is paid
 * through the inherited PayActivity flow. The first tap on pay posts the order form to the private
 * order endpoint. SubmitHandle then parses the returned Order into the inherited order field and
 * calls PayActivity's pay with payUrl set to the private template. Once order is set, a later tap
 * skips straight to payment. Address-picker results are handled here, and every other result goes
 * to PayActivity.
 */
package com.kd8341.microshipping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.AudioPlayer;
import com.kd8341.microshipping.component.BMap;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.dialog.TimeDialog;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.model.Order;
import com.kd8341.microshipping.model.Position;
import com.kd8341.microshipping.util.Constant;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.Utils;

/**
 * 私人订单：向 "courierId" 指定的服务者发出的帮忙订单，文字需求或录好的语音（"path"、"length"）。
 * 提交时先下单（Urls.PRIVATE_ORDER），再用选中的支付方式支付（Urls.PRIVATE_PAY）。
 */
public class PrivateHelpActivity extends PayActivity {

    /**
     * Differs from PayActivity's payment code 1, so the two kinds of result can be told apart in
     * onActivityResult.
     */
    private static final int REQUEST_ADDRESS = 2;

    private String courierId;
    private String audioPath, audioLength;
    private TextView address, time;
    private EditText require, title, reward;
    private ImageView play;
    private AudioPlayer player;
    private TimeDialog timeDlg;
    private Position position;
    private String submitTag;
    /**
     * A field separate from PayActivity's private handle. Submit replies come here, while the
     * inherited pay() still posts with PayHandle.
     */
    private HttpHandle handle = new SubmitHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // PayActivity's onCreate loads and binds its own layout first. The layout set next
        // replaces it, which is why initPay runs again at the end.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_help);
        // Must be set before any pay call, so that payment goes to the private endpoint.
        payUrl = Urls.PRIVATE_PAY;

        courierId = getIntent().getStringExtra("courierId");
        audioPath = getIntent().getStringExtra("path");
        audioLength = getIntent().getStringExtra("length");

        require = (EditText) findViewById(R.id.require);
        // With no recording, the text box shows and the recording row is hidden; with a path, it
        // is the other way round.
        require.setVisibility(Utils.isEmpty(audioPath) ? View.VISIBLE : View.GONE);
        findViewById(R.id.recording_container).setVisibility(Utils.isEmpty(audioPath) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.length)).setText(audioLength + " 秒");
        play = (ImageView) findViewById(R.id.play);
        play.setOnClickListener(this);
        time = (TextView) findViewById(R.id.time);
        time.setOnClickListener(this);
        address = (TextView) findViewById(R.id.address);
        address.setOnClickListener(this);
        title = (EditText) findViewById(R.id.subject);
        reward = (EditText) findViewById(R.id.reward);
        // Prefills the reward with the default range value, which submit later checks against MIN
        // and MAX.
        reward.setText(Constant.Range.DEFAULT + "");
        player = new AudioPlayer();

        initPay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address:
                startActivityForResult(new Intent(this, AddressActivity.class), REQUEST_ADDRESS);
                break;
            case R.id.time:
                // Built on first use and then reused, so a repeat tap shows the same dialog.
                if (timeDlg == null) {
                    timeDlg = new TimeDialog(this, new TimeDialog.OnChooseTimeListener() {
                        @Override
                        public void onChooseTime(String time) {
                            // Qualified with the class name because the callback's parameter named
                            // time hides the field.
                            PrivateHelpActivity.this.time.setText(time);
                        }
                    });
                }
                timeDlg.show();
                break;
            case R.id.play:
                player.play(play, audioPath);
                break;
            default:
                // Ids not matched here, namely the two payment options and the pay button, go to
                // PayActivity's handler.
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled here without calling super, so PayActivity never sees the address request code.
        if (requestCode == REQUEST_ADDRESS) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK, the picked Position is kept for its coordinates, and its address
                // text is shown.
                position = (Position) data.getSerializableExtra("position");
                if (position != null) {
                    address.setText(position.address);
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 订单已下过（比如上次支付取消了）就直接支付，否则先提交订单
     */
    @Override
    protected void pay() {
        if (order != null) {
            super.pay();
        } else {
            submit();
        }
    }

    private void submit() {
        // Stays empty when a recording is used, because the text check is skipped.
        String requireStr = "";
        if (Utils.isEmpty(audioPath)) {
            requireStr = require.getText().toString().trim();
            // After trimming, the text must be 1 to 200 characters long. For example, 201
            // characters is rejected.
            if (Utils.isEmpty(requireStr) || requireStr.length() > 200) {
                Utils.showToast(this, "需求内容必须在 200 字以内！");
                return;
            }
        }
        String timeStr = time.getText().toString();
        if (Utils.isEmpty(timeStr)) {
            Utils.showToast(this, "请输入服务时间！");
            return;
        }
        String addressStr = address.getText().toString();
        if (Utils.isEmpty(addressStr)) {
            Utils.showToast(this, "请输入地址！");
            return;
        }
        String titleStr = title.getText().toString();
        // The title is not trimmed, so spaces count toward the limit of 10 characters.
        if (Utils.isEmpty(titleStr) || titleStr.length() > 10) {
            Utils.showToast(this, "标题必须在 10 字以内！");
            return;
        }
        // Text that does not parse leaves -1, which then faces the same range check as any other
        // value.
        int price = -1;
        try {
            price = Integer.parseInt(reward.getText().toString().trim());
        } catch (NumberFormatException e) {
        }
        // Both bounds are inclusive.
        if (price < Constant.Range.MIN || price > Constant.Range.MAX) {
            Utils.showToast(this, "悬赏金额必须在 " + Constant.Range.MIN + " 到 " + Constant.Range.MAX + " 元之间！");
            return;
        }

        Map<String, Object> params = KdUtils.getLoginParams();
        params.put("courierId", courierId);
        params.put("orderType", "4");
        params.put("bookTime", timeStr);
        params.put("name", titleStr);
        params.put("price", price + "");
        params.put("shipperAddress", addressStr);
        // The shipper coordinates come from the picked Position, not from the address text.
        params.put("shipperLon", position.lon + "");
        params.put("shipperLat", position.lat + "");
        // The device location is added as lon and lat only when requestLocation returns a
        // position.
        Position location = BMap.getInstance().requestLocation();
        if (location != null) {
            params.put("lon", location.lon + "");
            params.put("lat", location.lat + "");
        }
        if (Utils.isEmpty(audioPath)) {
            params.put("note", requireStr);
        } else {
            params.put("length", audioLength);
            // With a recording, the file goes into the posted form along with its length, instead
            // of a note.
            params.put("file", new File(audioPath));
        }
        // The tag lets SubmitHandle pick out the reply to this submission.
        submitTag = HttpRequest.getInstance().postForm(this, Urls.PRIVATE_ORDER, params,
                Obj.class, handle, false);
    }

    class SubmitHandle extends HttpHandle {
        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            if (!result.tag.equals(submitTag)) {
                return;
            }
            try {
                JSONObject object = new JSONObject(result.json);
                if (object.getInt("code") == 0) {
                    // The new order is parsed from the same reply into the inherited field. A
                    // retry after a cancelled payment then reuses it instead of submitting again.
                    order = KdUtils.parse(result, Order.class);
                    // Calls PayActivity's pay directly, which skips the order check in this
                    // class's override.
                    PrivateHelpActivity.super.pay();
                } else {
                    Utils.showToast(PrivateHelpActivity.this, object.getString("msg"));
                }
            } catch (Exception e) {
                Utils.showToast(PrivateHelpActivity.this, "数据请求失败");
            }
        }
    }
}
