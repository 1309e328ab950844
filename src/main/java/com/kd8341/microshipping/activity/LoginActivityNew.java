/*
 * Shows a login screen that checks a phone number and password, posts them with device details to
 * the login endpoint, and on success saves the user and opens MainActivity. onCreate requests
 * phone-state permission, inflates the layout at the screen's pixel size, wires the views through
 * initView and tints the status bar. Clicks go through onClick, and login keeps the tag of its
 * request in loginTag. MyHandle matches each finished request's tag against loginTag or hxTAG to
 * pick a branch. When the login reply's hxid counts as empty, registerHxId sends a second request,
 * and that reply's hxid and hxpwd are stored in the "hx" preferences.
 */
package com.kd8341.microshipping.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.androidpush1.util.ViewTool;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.im.DemoHelper;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.model.User;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.ClearEditText;
import com.kd8341.microshipping.widget.MyScrollView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import io.vov.vitamio.utils.Log;

import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.SysUtils;
import newx.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityNew extends Activity implements View.OnClickListener {

    private ClearEditText et_userPhone;
    private TextView tv_forgetPassword, tv_register, tv_login;
    private ClearEditText et_password;
    private MyScrollView mScrollView;
    private final String TAG = "LoginActivityNew";
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private final int CODE_FOR_LOCATION_PERMISSION = 2;
    private static final int REQUEST_PHONE_STATE = 1001;
    private static String[] PERMISSION = {
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * One handler instance receives the replies to both the login and the registration requests,
     * so onRequestFinish must tell them apart by tag.
     */
    private MyHandle handle = new MyHandle();
    private String phoneStr, passWordStr;
    /**
     * Holds the tag returned by HttpRequest.execute in login; it is compared with result.tag to
     * recognise the login reply.
     */
    private String loginTag;
    private Context context;

    /**
     * Replaced by the tag from registerHxId's post, so the registration reply can be matched in
     * onRequestFinish.
     */
    private String hxTAG = "";

    /**
     * Sets the flag with OR or clears it with AND-NOT, leaving the window's other flags untouched,
     * then writes the params back so the window applies the change.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // hasPermission is also false below API 23, so this request with code 1002 runs there too;
        // its result reaches onRequestPermissionsResult, which only logs.
        if (!hasPermission(Manifest.permission.READ_PHONE_STATE)){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1002);

        }

        // The screen's pixel width and height are read before inflating because
        // ViewTool.inflateLayoutPixels takes them as arguments.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        }
        // A second check of the same permission, this time using request code REQUEST_PHONE_STATE
        // (1001).
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSION, REQUEST_PHONE_STATE);
        } else {
            final TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        }

        // The inflated root is cast to MyScrollView, so the layout's root must be that type;
        // changeScrollView scrolls it later.
        mScrollView = (MyScrollView) ViewTool.inflateLayoutPixels(this, R.layout.activity_login_new, dm.widthPixels, dm.heightPixels);
        setContentView(mScrollView);

        // Must run after setContentView, because findViewById searches the content view that was
        // just set.
        initView();

        //透明的状态栏
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        // Colours the status bar area with R.color.blue; on KitKat and later the translucent flag
        // set above lets this tint show.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.blue);
    }

    private void initView() {
        et_userPhone = (ClearEditText) findViewById(R.id.et_userPhone);
        tv_forgetPassword = (TextView) findViewById(R.id.tv_forgetPassword);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        tv_forgetPassword.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        et_password = (ClearEditText) findViewById(R.id.et_password);
        // Both touch listeners return false so the edit text still handles the touch (focus,
        // cursor); only ACTION_UP schedules the scroll.
        et_userPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    changeScrollView();
                }
                return false;
            }
        });
        et_password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    changeScrollView();
                }
                return false;
            }
        });

    }

    private void changeScrollView() {
        // The scroll runs 400 ms later through h, on the thread that created h. Target y is the
        // scroll view height minus the phone field height plus 200: for example, 1920 - 120 + 200
        // = 2000, with x fixed at 200.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(200, mScrollView.getHeight() - findViewById(R.id.et_userPhone).getHeight() + 200);
            }
        }, 400);

    }

    /**
     * handleMessage is empty; h is used only to post delayed runnables.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_forgetPassword:
                Intent intent = new Intent();
                intent.setClass(context, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_register:
                intent = new Intent();
                intent.setClass(context, RegisterNowActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login:
                login();
                break;
        }
    }

    private void login() {
        // Both inputs are trimmed, so leading or trailing spaces count neither toward the phone
        // length nor toward the password length.
        phoneStr = et_userPhone.getText().toString().trim();
        passWordStr = et_password.getText().toString().trim();

        if (Utils.isEmpty(phoneStr)) {
            Utils.showToast(this, "请输入手机号！");


        } else {
            // A phone number passes when it has at least 11 characters and starts with '1'. For
            // example, "1" followed by ten digits passes, while "1234567" is too short and a
            // number starting with '2' fails.
            if (phoneStr.length() >= 11 && phoneStr.charAt(0) == '1') {
                // An empty password shows this toast and shakes the field, then also fails the
                // length check below (0 < 6), so a second toast appears as well.
                if (passWordStr.isEmpty()) {
                    Utils.showToast(this, "请输入密码");
                    et_password.setShakeAnimation();
                }
                if (passWordStr.length() < 6) {
                    Utils.showToast(this, "密码长度不低于6位数");
                } else {
                    // Starts from KdUtils.getParams and adds the credentials, the device model,
                    // the IMEI from SysUtils and the JPush registration ID.
                    Map<String, Object> params = KdUtils.getParams();
                    params.put("username", phoneStr);
                    params.put("platform", "android");
                    params.put("password", passWordStr);
                    params.put("model", android.os.Build.MODEL);
                    params.put("uuid", SysUtils.getImei(this));

                    params.put("jpush", JPushInterface.getRegistrationID(this));

                    // The returned tag identifies this request; its reply arrives in
                    // handle.onRequestFinish.
                    loginTag = HttpRequest.getInstance().execute(this, Urls.login_new, "POST", params, Obj.class, handle, false);

                }
            } else {
                Utils.showToast(this, "请输入正确的手机号！");
                et_userPhone.setShakeAnimation();
            }
        }
    }

    class MyHandle extends HttpHandle {
        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            // Only replies whose tag equals loginTag take the login branch; any other tag is
            // checked against hxTAG.
            if (loginTag.equals(result.tag)) {
                Obj o = (Obj) result.data;
                try {
                    JSONObject jsonObject = new JSONObject(result.json);
                    // A code of 0 means success. Any other code shows the msg field parsed into
                    // Obj.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // If the parsed user has an empty nickname, a default display name is set
                        // before the account is saved.
                        Global.user = KdUtils.parse(result, User.class);
                        if (KdUtils.isEmpty(Global.user.nickname)) {
                            Global.user.nickname = "大拿用户";
                        }
                        DataBase.getInstance().saveAccount(Global.user);
                        final JSONObject data = jsonObject.getJSONObject("data");
                        // getString throws when hxid or hxpwd is missing. The catch below then
                        // only prints the trace, so the account is already saved but MainActivity
                        // is not opened.
                        String hxid = data.getString("hxid");
                        String hxpwd = data.getString("hxpwd");
                        // A non-empty hxid is stored at once; otherwise registerHxId requests one,
                        // and its reply is stored in the hxTAG branch.
                        if (!KdUtils.isEmpty(hxid)) {
                            SharedPreferences sp = getSharedPreferences("hx", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("hx_id", hxid);
                            editor.putString("hx_pwd", hxpwd);
                            editor.commit();
                        } else {
                            registerHxId();
                        }
                        // finish() removes the login screen, so pressing Back from MainActivity
                        // does not return to it.
                        Intent intent = new Intent(LoginActivityNew.this, MainActivity.class);
                        startActivity(intent);
                        LoginActivityNew.this.finish();
                    } else {
                        Utils.showToast(LoginActivityNew.this, o.msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (hxTAG.equals(result.tag)) {
                try {
                    JSONObject jsonObject = new JSONObject(result.json);
                    // In the registration response, hxid and hxpwd are under "data", as in the
                    // login response.
                    JSONObject data = jsonObject.getJSONObject("data");
                    String hxid = data.getString("hxid");
                    String hxpwd = data.getString("hxpwd");
                    // commit writes the "hx" preferences synchronously, under the same keys as in
                    // the login branch.
                    SharedPreferences sp = LoginActivityNew.this.getSharedPreferences("hx", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("hx_id", hxid);
                    editor.putString("hx_pwd", hxpwd);
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed registration reply is only logged; nothing is stored and no
                    // retry is made.
                    LogUtils.e("注册环信ID失败");
                }
            }
        }

        @Override
        public void onNoResponse(String result) {
            super.onNoResponse(result);
        }
    }


    /**
     * Returns true only on API 23 and later when the permission is granted; below 23 it always
     * returns false.
     */
    private boolean hasPermission(String permission) {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requires API 23 because it calls Activity.checkSelfPermission directly rather than going
     * through ContextCompat.
     */
    @TargetApi(Build.VERSION_CODES.M)

    private void getPermission() {
        Activity activity = LoginActivityNew.this;

        //获取位置权限
        int hasLocationPermission = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        // On denial the request uses CODE_FOR_LOCATION_PERMISSION (2) and returns at once.
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    CODE_FOR_LOCATION_PERMISSION);
            return;
        }

    }


    //注册环信ID
    private void registerHxId() {
        // The request body comes from KdUtils.getLoginParams. The returned tag is kept in hxTAG so
        // its reply can be told apart from the login reply.
        Map<String, Object> params = KdUtils.getLoginParams();
        hxTAG = HttpRequest.getInstance().post(LoginActivityNew.this, Urls.login_hx, params, Obj.class, handle, false);
    }

    //更新昵称
    private void setNickName(final String nickName) {
        // The nickname update runs on a new background thread, and its result is only logged.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = DemoHelper.getInstance().getUserProfileManager().updateCurrentUserNickName(nickName);
                LogUtils.d("昵称修改状态：" + isSuccess);

            }
        });
        thread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Every permission request in this class (codes 1001, 1002 and 2) ends here, and the
        // result is logged without looking at the request code or the grants.
        Log.d(TAG, "回调成功");
    }

}
