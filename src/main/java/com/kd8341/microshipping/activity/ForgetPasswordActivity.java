/*
 * Resets a password by phone: the user requests a code, a 60-second countdown shows on the send
 * button, and an SMS receiver registered after the first successful send can fill the code field.
 * Submitting posts the phone, code and new password. MyHandle tells the two requests apart by
 * sendTag and resetTag; a successful reset stores the returned user, saves the account, opens
 * MainActivity and closes this screen.
 */
package com.kd8341.microshipping.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.model.User;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.LogUtils;
import com.kd8341.microshipping.util.Urls;

import java.util.HashMap;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.Utils;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BasicActivity implements View.OnClickListener {
    // 识别码
    private String authCode;
    private String phoneStr,password;
    private EditText phone;
    private TextView send;
    private EditText code;
    private String sendTag;
    private Button tv_commit;
    private EditText et_newPassword;
    private EditText et_conformPassword;
    private String resetTag;
    /**
     * Countdown length in milliseconds; with the 1000 ms interval the button counts down roughly
     * 60 seconds.
     */
    private final int TIMER = 60000;
    private CountDown countDown;
    /**
     * One handler serves both the code request and the reset request, told apart by their tags.
     */
    private MyHandle handle = new MyHandle();

    public ForgetPasswordActivity() {
        this.mLayoutResID = R.layout.activity_forgetpasswrod;
    }

    @Override
    public void initView() {
        phone = (EditText) findViewById(R.id.phone);
        send = (TextView) findViewById(R.id.send);
        code = (EditText) findViewById(R.id.code);
        tv_commit = (Button) findViewById(R.id.tv_commit);
        et_newPassword = (EditText) findViewById(R.id.et_newPassword);
        et_conformPassword = (EditText) findViewById(R.id.et_conformPassword);
    }

    @Override
    public void initObserver() {
        send.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void initIntent() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void saveData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                send();
                break;
            case R.id.tv_commit:
                submitPassword();
                break;
        }
    }
    /**
     * The send button's label doubles as its state: ticks replace it with the seconds left, and
     * onFinish sets the voice label so the next tap requests a voice code.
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
            // Integer division truncates, so 59999 ms left shows 59.
            send.setText((millisUntilFinished / 1000) + "秒");
        }

    }
    private void send(){
        phoneStr= phone.getText().toString().trim();
        // A number is accepted if it has at least 11 characters and starts with '1'; longer input
        // is not rejected here.
        if(phoneStr.length()<11||phoneStr.charAt(0)!='1'){
            Utils.showToast(ForgetPasswordActivity.this,"请输入正确的手机号！");
            return;
        }
        String str=send.getText().toString().trim();
        // The request goes out only when the label is one of the two idle labels, so taps during
        // the countdown are ignored; the voice label selects authVoice and the other selects
        // authCode.
        if("语音验证".equals(str)||"获取验证码".equals(str)){
            if(Utils.isEmpty(phoneStr)){
                Utils.showToast(ForgetPasswordActivity.this, "请输入手机号！");
            }else{
                Map<String, Object> params = KdUtils.getParams();
                params.put("phone", phoneStr);
                sendTag = HttpRequest.getInstance().execute(ForgetPasswordActivity.this, "语音验证".equals(str)?Urls.authVoice:Urls.authCode,
                        "POST", params, Obj.class, handle, false);
            }
        }
    }
    private void submitPassword() {
        phoneStr = phone.getText().toString().trim();
        authCode = code.getText().toString().trim();
        // Checks run in order: the code must be exactly 6 characters, the new password must be
        // non-empty, then it must match the confirmation; passwords are not trimmed.
        password = et_conformPassword.getText().toString();
        if (authCode.length() != 6) {
            Utils.showToast(ForgetPasswordActivity.this, "验证码位数不正确");
            return;
        } else if (et_newPassword.getText().toString().length() <= 0) {
            Toast.makeText(ForgetPasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        } else if (!password.equals(et_newPassword.getText().toString())) {
            Utils.showToast(ForgetPasswordActivity.this, "两次密码输入不一致，请重新输入！");
            return;
        }
        // A plain map is used here, not the base parameters from KdUtils.getParams.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phoneStr);
        params.put("authCode", authCode);
        params.put("password", password);
        resetTag = HttpRequest.getInstance().execute(ForgetPasswordActivity.this, Urls.forgetPassword,
                "POST", params, Obj.class, handle, false);
    }
    /**
     * Null until the first successful code request; registered at most once, and unregistered in
     * onDestroy only if it was set.
     */
    private SmsReceiver smsReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
                // 获得广播intent中pdu数据
                Bundle bundle = intent.getExtras();
                if(bundle == null){
                    return;
                }
                // Each PDU byte array is decoded into an SmsMessage, so every part of a multi-part
                // message is checked.
                Object[] obj = (Object[]) bundle.get("pdus");
                for(int i=0;i<obj.length;i++){
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) obj[i]);
                    // 短信内容
                    String content = sms.getDisplayMessageBody();
                    // Only messages containing the fixed marker are used; the fixed prefix is
                    // removed and the rest is written into the code field, and a later matching
                    // part overwrites it.
                    if(content.contains("快递哥")){
                        content = content.replace("【快递哥】您的验证码是", "");
                    code.setText(content);
                    }
                }
            }
        }
    }

    class MyHandle extends HttpHandle {
        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            LogUtils.e(result.json);
            // The send tag is checked first. resetTag stays null until a reset is submitted,
            // so equals is called on the result's tag.
            if (result.tag.equals(sendTag)) {
                Obj o = (Obj) result.data;
                if (o.code == 0) {
                    // The timer is created once and reused; calling start again restarts it from
                    // the full 60 seconds.
                    if(countDown == null){
                        countDown = new CountDown(TIMER, 1000);
                    }
                    countDown.start();
                    // 等待验证码短信
                    if (smsReceiver == null) {
                        smsReceiver = new SmsReceiver();
                        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
                    }
                } else {
                    Utils.showToast(ForgetPasswordActivity.this, "验证码发送失败！");
                }
            }else if(result.tag.equals(resetTag)){
                //新密码处理
                try {
                    JSONObject jsonObject = new JSONObject(result.json);
                    if (jsonObject.getInt("code") == 0) {
                        // The user parsed from the response becomes the global user and is saved
                        // to the database before MainActivity opens.
                        Global.user = KdUtils.parse(result, User.class);
                        Toast.makeText(ForgetPasswordActivity.this, "密码重置成功!", Toast.LENGTH_SHORT).show();
                        DataBase.getInstance().saveAccount(Global.user);
                        Intent intent = new Intent(ForgetPasswordActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // On a nonzero code the server's msg field is shown as the toast text.
                        Toast.makeText(ForgetPasswordActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e){
                    LogUtils.e(e.toString());
                }
            }
        }

        @Override
        public void onNoResponse(String tag) {
            super.onNoResponse(tag);
        }
    }
}
