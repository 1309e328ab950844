/*
 * Signs the user in, or changes their phone number, with an SMS code. onCreate asks for location
 * permission on Android 6.0 and above, starts a location lookup that maps the located city to a
 * region id, tints the status bar and registers an SMS receiver that copies incoming codes into
 * the code field. send() requests a text or voice code depending on the button label, and a
 * successful reply starts a 60-second CountDown that rewrites that label. login() posts the phone,
 * the code and device details; KdHandle stores the returned user, saves it and finishes. Each
 * reply is matched by sendTag, loginTag or updateTag.
 */
package com.kd8341.microshipping.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.kd8341.microshipping.PaoNanApplication;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.BMap;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.component.RegionManager;
import com.kd8341.microshipping.dialog.ConfirmDialog;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.model.Position;
import com.kd8341.microshipping.model.Region;
import com.kd8341.microshipping.model.User;
import com.kd8341.microshipping.model.Version;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.HeaderWidget;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newx.app.BaseActivity;
import newx.app.integration.LoginManager;
import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.SysUtils;
import newx.util.Utils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Registered in onCreate and unregistered in onDestroy; it writes matching message text into
     * the code field.
     */
    class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object[] pdusObjects = (Object[]) bundle.get("pdus");
                    // Each PDU is decoded on its own, and each matching one overwrites the code
                    // field.
                    for (int i = 0; i < pdusObjects.length; i++) {
                        SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdusObjects[i]);
                        String content = msg.getDisplayMessageBody();
                        // Only messages containing the expected sender text are used; the fixed
                        // prefix is stripped and the rest, the code, replaces the field's content.
                        if (content.contains("快递哥")) {
                            content = content.replace("【快递哥】您的验证码是", "");
                            code.setText(content);
                        }
                    }
                }
            }
        }
    }

    /**
     * Drives the send button label: it shows the remaining seconds while running and the voice
     * label when done. While it runs, the label is neither idle text, so send() ignores clicks.
     */
    class CountDown extends CountDownTimer {

        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            send.setText("语音验证");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 59400 ms left shows "59秒".
            send.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    private EditText phone;
    private EditText code;
    private TextView send;
    private Position position;

    private String sendTag;
    private String loginTag;
    private String updateTag;

    /**
     * Holds the number last submitted by login(); send() uses its own local variable of the same
     * name.
     */
    private String phoneStr;
    private SmsReceiver smsReceiver;
    private CountDown countDown;
    /**
     * 60000 ms with 1000 ms ticks gives about 60 label updates.
     */
    private final int TIMER = 60000;

    // 定位权限请求码
    private final int CODE_FOR_LOCATION_PERMISSION = 0x0002;

    private HttpHandle handle = new KdHandle();

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS so the layout draws under the status bar, where
     * SystemBarTintManager then paints the status_bar_bg colour.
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

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermission();
        }
        // The lookup starts at once, without waiting for the permission answer, since
        // requestPermissions returns immediately.
        getLocation();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.status_bar_bg);

        HeaderWidget header = (HeaderWidget) findViewById(R.id.header);
        // Without a "login" extra the screen defaults to login mode.
        header.setTitle(getIntent().getBooleanExtra("login", true) ? "登录" : "修改手机号");

        phone = (EditText) findViewById(R.id.phone);
        code = (EditText) findViewById(R.id.code);
        send = (TextView) findViewById(R.id.send);
        send.setOnClickListener(this);

        findViewById(R.id.login).setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Highest priority so this receiver gets the ordered SMS broadcast before lower-priority
        // ones.
        filter.setPriority(Integer.MAX_VALUE);
        smsReceiver = new SmsReceiver();
        registerReceiver(smsReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances onCreate; cancelling the timer stops ticks from writing to a
        // destroyed screen.
        unregisterReceiver(smsReceiver);
        if (countDown != null) {
            countDown.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                send();
                break;
            case R.id.login:
                login();
                break;
        }
    }

    class KdHandle extends HttpHandle {

        @Override
        public void onNoResponse(String tag) {
            super.onNoResponse(tag);
        }

        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            if (result.tag.equals(sendTag)) {
                Obj o = (Obj) result.data;
                // Code 0 means the code was sent; the CountDown is created once and restarted
                // after each successful send.
                if (o.code == 0) {
                    if (countDown == null) {
                        countDown = new CountDown(TIMER, 1000);
                    }
                    countDown.start();
                } else {
                    Utils.showToast(LoginActivity.this, "验证码发送失败！");
                }
            } else if (result.tag.equals(updateTag)) {
                Toast.makeText(LoginActivity.this, result.json, Toast.LENGTH_SHORT).show();
                final Version version = (Version) result.data;
                // code 1 means an update exists; when version.forced is set, choosing "later"
                // exits the whole app.
                if (version.code == 1) {
                    new ConfirmDialog(LoginActivity.this).setCaption("版本更新").setMessage(version.content)
                            .setNegativeButton("下次再说", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (version.forced) {// 强制更新
                                        PaoNanApplication.getInstance().exit();
                                    }
                                }
                            }).setPositiveButton("立即更新", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String url = version.url;
                                    // Opens the update URL in whatever app handles ACTION_VIEW.
                                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(it);
                                }
                            }).show();
                }
            } else if (result.tag.equals(loginTag)) {
                try {
                    // Reads the raw JSON for code: 0 is success, 1 shows the server's msg, and any
                    // other value is ignored.
                    JSONObject jsonObject = new JSONObject(result.json);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Global.user = KdUtils.parse(result, User.class);
                        // ordersCount and balance are set to 0 rather than taken from the reply
                        // before the account is saved.
                        Global.user.ordersCount = 0;
                        Global.user.balance = 0;
                        DataBase.getInstance().saveAccount(Global.user);
                        // After LoginManager.afterLogin the screen closes and control returns to
                        // the caller.
                        LoginManager.afterLogin();
                        finish();
                    } else if (code == 1) {
                        String msg = jsonObject.getString("msg");
                        Utils.showToast(LoginActivity.this, msg);
                    }
                } catch (Exception e) {
                    // Any exception from parsing or saving shows the generic network-error toast.
                    Toast.makeText(LoginActivity.this, "网络请求异常，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 获取验证码及语音验证码
     */
    private void send() {
        String str = send.getText().toString().trim();
        // Only the two idle labels trigger a request; the voice label, set by CountDown.onFinish,
        // routes the request to Urls.authVoice, and the other to Urls.authCode.
        if ("语音验证".equals(str) || "获取验证码".equals(str)) {
            String phoneStr = phone.getText().toString().trim();
            if (Utils.isEmpty(phoneStr)) {
                Utils.showToast(this, "请输入手机号！");
            } else {
                Map<String, Object> params = KdUtils.getParams();
                params.put("phone", phoneStr);
                sendTag = HttpRequest.getInstance().execute(this, "语音验证".equals(str) ? Urls.authVoice : Urls.authCode, "POST", params,
                        Obj.class, handle, false);
            }
        }
    }

    /**
     * 登录
     */
    private void login() {
        phoneStr = phone.getText().toString().trim();
        if (Utils.isEmpty(phoneStr)) {
            Utils.showToast(this, "请输入手机号！");
        } else {
            // The code is sent untrimmed, unlike the phone number.
            String codeStr = code.getText().toString();
            if (Utils.isEmpty(codeStr)) {
                Utils.showToast(this, "请输入验证码！");
            } else {
                Map<String, Object> params = KdUtils.getParams();
                params.put("username", phoneStr);
                params.put("authCode", codeStr);
                params.put("platform", "android");
                params.put("model", android.os.Build.MODEL);
                // The device model, SysUtils.getImei and the JPush registration id are sent with
                // the credentials.
                params.put("uuid", SysUtils.getImei(this));
                params.put("jpush", JPushInterface.getRegistrationID(LoginActivity.this));
                loginTag = HttpRequest.getInstance().execute(this, Urls.login, "POST", params, Obj.class, handle, false);
            }
        }
    }

    /**
     * Sends the current app version; the reply, tagged updateTag, is handled in KdHandle, which
     * may show the update dialog.
     */
    private void checkUpdate() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("version", Utils.getAppVersion(this));
        updateTag = HttpRequest.getInstance().get(this, Urls.version, params, Version.class, handle, true);
    }

    /**
     * android6.0以上需要动态获取定位权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void getPermission() {
        // This checks the fine-location permission. The request code is only
        // used to identify the permission result.
        int hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        // Asks only when not yet granted; the answer comes back later through the permission
        // callback with CODE_FOR_LOCATION_PERMISSION.
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            // 第一个参数为Activity;
            // 第二个参数为string[] permissions 向用户请求的权限
            // 第三个参数为requestCode
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, CODE_FOR_LOCATION_PERMISSION);
        }
    }

    // 定位
    private void getLocation() {
        BMap.getInstance().requestLocation(true, new BMap.OnLocationListener() {
            @Override
            public void onLocationFinish(Position pos) {
                if (pos != null) {
                    position = pos;
                    // An empty city name skips the region matching.
                    if (!pos.city.equals("")) {
                        // Walks every province under COUNTRY_ID and every city under it; each city
                        // whose name is contained in the located name is written, so the last
                        // match wins. For example, a located "Hangzhou City" matches a region
                        // named "Hangzhou".
                        List<Region> provinceList = RegionManager.getSubRegions(RegionManager.COUNTRY_ID);
                        for (int i = 0; i < provinceList.size(); i++) {
                            List<Region> cityList = RegionManager.getChildRegion(provinceList.get(i).region_id);
                            for (int j = 0; j < cityList.size(); j++) {
                                Region city = cityList.get(j);
                                if (pos.city.contains(city.region_name)) {
                                    Global.locateCityId = city.region_id;
                                    // The id is stored under key "locateId" in the prefs file of
                                    // the same name; commit writes synchronously.
                                    SharedPreferences preferences = getSharedPreferences("locateId", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("locateId", city.region_id);
                                    editor.commit();
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "获取位置信息失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
