/*
 * Bridge object given to a WebView's JavaScript that forwards a payment request string to
 * MemberCenterActivity.
 */
package com.kd8341.microshipping.jsinterface;

import android.webkit.JavascriptInterface;

import com.kd8341.microshipping.activity.MemberCenterActivity;
import com.kd8341.microshipping.util.LogUtils;

public class JsInterface {
    private final String TAG="JsInterface";
    private MemberCenterActivity mActivity;

    public JsInterface(MemberCenterActivity mActivity){
        this.mActivity=mActivity;
    }
    /**
     * The annotation makes pay callable from page script; params is logged and then passed
     * unchanged to wxPay.
     */
    @JavascriptInterface
    public void pay(String params){
        LogUtils.e("---------->"+params);
        mActivity.wxPay(params);
    }
}
