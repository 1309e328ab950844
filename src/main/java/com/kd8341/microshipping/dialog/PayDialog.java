/*
 * Bottom sheet for choosing a payment method. A single click handler routes the WeChat row to
 * weiXinPay and the Alipay row to aliPay, then dismisses the dialog. A subclass must supply both
 * methods.
 */
package com.kd8341.microshipping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.kd8341.microshipping.R;

/**
 * 选择支付方式：微信或支付宝。调用者实现 weiXinPay、aliPay 发起对应的支付请求。
 */
public abstract class PayDialog extends Dialog implements View.OnClickListener {

    public PayDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        findViewById(R.id.weixin_pay).setOnClickListener(this);
        findViewById(R.id.ali_pay).setOnClickListener(this);
        findViewById(R.id.cancel_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cancel row matches no case, so it only reaches dismiss.
        switch (v.getId()) {
            case R.id.weixin_pay:
                weiXinPay();
                break;
            case R.id.ali_pay:
                aliPay();
                break;
        }
        // Runs after every click, so the dialog is closed once the pay method has returned.
        dismiss();
    }

    /**
     * 微信支付
     */
    public abstract void weiXinPay();

    /**
     * 支付宝支付
     */
    public abstract void aliPay();
}
