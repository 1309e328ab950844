/*
 * Shows the member centre site in a WebView with JavaScript enabled and a JsInterface bridge
 * exposed as "android". Links that lead outside that site open in another app. Every page load
 * shows the shared CustomProgress spinner, and it is hidden when the load finishes or passes 30%
 * progress. JavaScript alerts are shown as native dialogs. wxPay starts a payment activity in the
 * app's own package with request code 1, and onActivityResult hands the result back to the page by
 * calling onPayFinish.
 */
package com.kd8341.microshipping.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.jsinterface.JsInterface;
import com.kd8341.microshipping.widget.CustomProgress;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import newx.app.BaseActivity;
import newx.app.Config;
import newx.util.Utils;

/**
 * 会员中心
 */
public class MemberCenterActivity extends BaseActivity{
    private final String TAG = "MemberCenterActivity";
    private WebView webView_center;
    /**
     * 设置透明状态栏
     *
     * @param on
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        // Only the translucent-status bit changes; all other window flags stay as they are.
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
    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_member_center);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // Paints the status bar area in blue_pale, since the translucent flag lets content show
        // beneath it.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.blue_pale);
        initWebview();
    }

    @Override
    @JavascriptInterface
    protected void onActivityResult(int requestCode , int resultCode , Intent data){
        // Request code 1 is the code that wxPay uses. A null intent skips the whole block.
        if(requestCode == 1 && data !=null){
            CustomProgress.getInstance().hideProgress();
            if(resultCode == Activity.RESULT_OK){
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                Toast.makeText(this , "errorMsg:" + errorMsg + "extraMsg:" + extraMsg , Toast.LENGTH_SHORT).show();
                // The result is placed inside single quotes in the JavaScript call; for a result
                // r, the page runs onPayFinish('r').
                webView_center.loadUrl("javascript:onPayFinish('"+result+"')");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Utils.showToast(this , "用户取消了支付！");
            }
        }
        // The spinner shown by wxPay is hidden for every result, including other request codes.
        CustomProgress.getInstance().hideProgress();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebview(){
        //获得webview
        webView_center = (WebView) findViewById(R.id.webview_member);
        //获得websettings
        WebSettings webSettings = webView_center.getSettings();
        // The page relies on JavaScript, DOM storage and an app cache kept under Config.cachePath
        // + "/www".
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(Config.cachePath + "/www");
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        webView_center.setWebViewClient(new MyWebViewClient());
        webView_center.setWebChromeClient(new MyWebChomeClient());
        // The page reaches the JsInterface object, which holds this activity, as window.android.
        webView_center.addJavascriptInterface(new JsInterface(MemberCenterActivity.this), "android");

        webView_center.loadUrl("https://member-center.example/salesAgent");
    }

    public class MyWebChomeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view , int newProgress){
            // The spinner is hidden once loading passes 30%, before onPageFinished runs.
            if(newProgress > 30){
                CustomProgress.getInstance().hideProgress();
            }
        }

        // 用原生对话框显示js alert
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog has only an OK button and cannot be cancelled, so the alert always ends
            // through result.confirm(). Returning true tells the WebView that the alert has been
            // handled.
            new AlertDialog.Builder(MemberCenterActivity.this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            }).setCancelable(false).create().show();
            return true;
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The bridge is for the member centre's own pages: other links open in the browser.
            if (!url.startsWith("https://member-center.example/")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // URLs on the member centre site load in this same WebView. Both branches return true,
            // so the WebView never loads a URL on its own.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start shows the spinner, and onPageFinished or onProgressChanged hides
            // it.
            CustomProgress.getInstance().showProgress(MemberCenterActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CustomProgress.getInstance().hideProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public void wxPay(String payParams) {
        Intent intent = new Intent();
        String p = getPackageName();
        // An explicit intent to the .wxapi.WXPayEntryActivity class in this app's package.
        // payParams travel under the CHARGE extra key, and request code 1 ties the reply to
        // onActivityResult.
        ComponentName componentName = new ComponentName(p, p + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", payParams);
        startActivityForResult(intent, 1);
        Log.d(TAG , payParams);
        // The spinner stays up until onActivityResult hides it.
        CustomProgress.getInstance().showProgress(MemberCenterActivity.this);
    }
}
