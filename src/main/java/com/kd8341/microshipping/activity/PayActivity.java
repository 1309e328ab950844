/*
 * Shows the order passed in the intent and lets the user pick the weixin or zfb option. It then
 * posts that choice to payUrl to get payment parameters and starts the app's WXPayEntryActivity
 * for a result. choose() sets payType and pay() reads it. payTag ties the server reply to the
 * latest request, so PayHandle ignores other replies. onActivityResult turns the returned
 * pay_result string into a toast; on success it sets Global.refreshOrder and closes the screen.
 * Subclasses may swap the layout and call initPay again, and may replace payUrl before pay runs.
 */
package com.kd8341.microshipping.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.model.Order;
import com.kd8341.microshipping.util.Constant;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;

import org.json.JSONObject;

import java.util.Map;

import newx.app.BaseActivity;
import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.Utils;

/**
 * 订单支付：显示订单金额，选择微信或支付宝，向服务端取支付参数后交给支付界面。
 * 订单来自 "order"；payUrl 为支付接口（私人订单用 Urls.PRIVATE_PAY）。
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the payment screen. onActivityResult returns early for any other code,
     * which leaves other codes free for subclasses' own requests.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;

    protected Order order;
    /**
     * Path template whose {id} is replaced with the order id in pay(). A subclass can assign
     * another template before the user taps pay.
     */
    protected String payUrl = Urls.pay;
    private int payType = Constant.PAYTYPE_WEIXIN;
    /**
     * Tag returned by the latest pay request. PayHandle drops replies carrying any other tag.
     */
    private String payTag;
    private HttpHandle handle = new PayHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        order = (Order) getIntent().getSerializableExtra("order");
        if (order != null) {
            ((TextView) findViewById(R.id.sn)).setText(order.sn);
            ((TextView) findViewById(R.id.name)).setText(order.name);
            ((TextView) findViewById(R.id.price)).setText(order.price + " 元");
        }
        // Runs even when no order was passed, so the options and the pay button are wired in every
        // case.
        initPay();
    }

    /**
     * 绑定支付方式和支付按钮（换了布局的子类再调用一次）
     */
    protected void initPay() {
        findViewById(R.id.weixin).setOnClickListener(this);
        findViewById(R.id.zfb).setOnClickListener(this);
        findViewById(R.id.pay).setOnClickListener(this);
        // Redraws both options from the current payType, which starts as weixin, so the default
        // choice shows at once.
        choose(payType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weixin:
                choose(Constant.PAYTYPE_WEIXIN);
                break;
            case R.id.zfb:
                choose(Constant.PAYTYPE_ZFB);
                break;
            case R.id.pay:
                pay();
                break;
        }
    }

    /**
     * Stores the type and puts the selected radio icon on the right of the chosen option and the
     * plain icon on the other. The left, top and bottom drawables are set to 0, which means none.
     */
    private void choose(int type) {
        payType = type;
        ((TextView) findViewById(R.id.weixin)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                type == Constant.PAYTYPE_WEIXIN ? R.mipmap.ic_radio_sel : R.mipmap.ic_radio, 0);
        ((TextView) findViewById(R.id.zfb)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                type == Constant.PAYTYPE_ZFB ? R.mipmap.ic_radio_sel : R.mipmap.ic_radio, 0);
    }

    /**
     * 向服务端请求订单 order 的支付参数
     */
    protected void pay() {
        Map<String, Object> params = KdUtils.getLoginParams();
        // paymentId is sent as the decimal string of the type constant, appended to the login
        // params.
        params.put("paymentId", payType + "");
        // The returned tag is kept so that PayHandle processes only the reply to this request.
        payTag = HttpRequest.getInstance().post(this, payUrl.replace("{id}", order.id), params,
                Obj.class, handle, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PAYMENT) {
            return;
        }
        // A non-OK result or a missing intent counts as cancel; otherwise pay_result is read. A
        // null pay_result reaches the last branch, where it is printed as "null" before the
        // failure text. Example: RESULT_CANCELED gives "cancel", which gives the cancel toast.
        String result = resultCode == RESULT_OK && data != null ? data.getStringExtra("pay_result") : "cancel";
        if ("success".equals(result)) {
            Utils.showToast(this, "已成功支付，具体结果以后台入库为准。");
            Global.refreshOrder = true;
            finish();
        } else if ("invalid".equals(result)) {
            Utils.showToast(this, "你没有安装微信！");
        } else if ("cancel".equals(result)) {
            Utils.showToast(this, "用户取消了支付！");
        } else {
            Utils.showToast(this, result + "支付失败！");
        }
    }

    /**
     * Expects JSON with code 0 and data.payParams. Any other code shows the server's msg, and any
     * parse error shows a generic failure toast.
     */
    class PayHandle extends HttpHandle {
        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            // Only the reply whose tag equals the latest payTag goes on to be parsed.
            if (!result.tag.equals(payTag)) {
                return;
            }
            try {
                JSONObject object = new JSONObject(result.json);
                if (object.getInt("code") == 0) {
                    String charge = object.getJSONObject("data").getString("payParams");
                    // 把支付参数交给支付界面，结果在 onActivityResult 中处理
                    Intent intent = new Intent();
                    String packageName = getPackageName();
                    // The target is named by string inside this app's own package. For a package
                    // "a.b", the class is "a.b.wxapi.WXPayEntryActivity".
                    intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
                    startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                } else {
                    Utils.showToast(PayActivity.this, object.getString("msg"));
                }
            } catch (Exception e) {
                Utils.showToast(PayActivity.this, "数据请求失败");
            }
        }
    }
}
