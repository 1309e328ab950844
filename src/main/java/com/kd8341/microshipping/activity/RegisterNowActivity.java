/*
 * Registers a new account from a phone number, an SMS or voice code, and a password typed twice.
 * The send label doubles as state: it is only a request trigger while it shows one of the two
 * prompt texts, and the 60-second CountDown overwrites it. A successful code request starts that
 * timer and registers SmsReceiver, which copies an incoming code into the code field. MyHandle
 * receives both server replies and tells them apart by the tags saved when each request was
 * issued. Successful registration stores the user and opens MainActivity.
 */
package com.kd8341.microshipping.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.model.User;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.KdUtils;
import com.kd8341.microshipping.util.Urls;

import java.util.HashMap;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.SysUtils;
import newx.util.Utils;

import org.json.JSONObject;

/**
 *立即注册
 */
public class RegisterNowActivity extends BasicActivity implements View.OnClickListener{

    private EditText phone;
    private TextView send;
    private EditText code;
    private Button tv_commit;
    private EditText et_newPassword,et_conformPassword;

    /**
     * Re-read from the phone field by both send() and register(), so each request uses the text
     * present at tap time.
     */
    private String phoneStr;
    private String authCode;

    public RegisterNowActivity() {
        mLayoutResID = R.layout.activity_register_now;
    }

    @Override
    public void initView() {
        phone=(EditText)findViewById(R.id.phone);
        send=(TextView)findViewById(R.id.send);
        code=(EditText)findViewById(R.id.code);
        tv_commit=(Button)findViewById(R.id.tv_commit);
        et_newPassword=(EditText)findViewById(R.id.et_newPassword);
        et_conformPassword=(EditText)findViewById(R.id.et_conformPassword);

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
        switch(v.getId()){
            case R.id.send:
                send();
                break;
            case R.id.tv_commit:
                register();
                break;
        }

    }
    /**
     * Tag returned for the latest code request; MyHandle compares result tags against it and
     * registerTag to route each reply.
     */
    private String sendTag;
    private void send() {
        phoneStr=phone.getText().toString().trim();

        // Only rejects numbers shorter than 11 characters or not starting with '1'; for example
        // "13800000000" passes and "2380000000" fails, while longer input is not rejected here.
        if(phoneStr.length() < 11 || phoneStr.charAt(0) != '1'){
            Utils.showToast(this, "请输入正确的手机号！");
            return;
        }
        // While the timer runs the label reads like "42秒", which matches neither prompt, so taps
        // are ignored until onFinish restores a prompt.
        String str=send.getText().toString().trim();

        if("语音验证".equals(str) || "获取验证码".equals(str)){
            if(Utils.isEmpty(phoneStr)){
                Utils.showToast(this, "请输入手机号！");
            }else{
                Map<String, Object> params= KdUtils.getParams();
                params.put("phone",phoneStr);
                // The first request uses the text-code endpoint; after a countdown ends the label
                // becomes "语音验证", so the next tap requests a voice code instead.
                sendTag= HttpRequest.getInstance().execute(this, "语音验证".equals(str) ? Urls.authVoice : Urls.authCode, "POST", params, Obj.class, handle,false);
            }
        }
    }

    private String registerTag;
    private String password;

    /**
     * Validates the code and both password fields, then posts the registration together with
     * device model, IMEI and push registration id.
     */
    private void register() {
        phoneStr=phone.getText().toString().trim();
        authCode=code.getText().toString().trim();
        // The confirmation field is the value sent; it is only accepted when it equals the
        // new-password field exactly, without trimming.
        password = et_conformPassword.getText().toString();
        // Exactly six characters are required, so "12345" and "1234567" are both rejected before
        // any password check.
        if(authCode.length() != 6){
            Utils.showToast(this, "验证码位数不正确");
           return;
        }

        // An empty new-password field is caught here, since an empty confirmation would otherwise
        // pass the equality check below.
        if(et_newPassword.getText().toString().length()<=0){
            Toast.makeText(this,"请输入密码",Toast.LENGTH_SHORT).show();
        }else if(!password.equals(et_newPassword.getText().toString())){
            Utils.showToast(this, "两次密码输入不一致，请重新输入！");
        }else  {
            Map<String, Object> params = new HashMap<>();
            params.put("username", phoneStr);
            params.put("password", password);
            params.put("authCode", authCode);
            params.put("platform", "android");
            params.put("model", Build.MODEL);
            params.put("uuid", SysUtils.getImei(this));
            params.put("jpush", JPushInterface.getRegistrationID(this));
            registerTag = HttpRequest.getInstance().execute(this, Urls.register_now, "POST", params, Obj.class, handle,false);
        }
    }


    MyHandle handle=new MyHandle();
    /**
     * Shared callback for both requests; replies whose tag matches neither field are ignored.
     */
    class MyHandle extends HttpHandle{
        @Override
        public void onRequestFinish(Result result) {
            super.onRequestFinish(result);
            if(result.tag.equals(sendTag)) {
                Obj obj = (Obj) result.data;
                if (obj.code == 0) {
                    // The timer is created once and restarted on each later success, so the label
                    // counts down from 60 again.
                    if(countDown==null){
                        countDown=new CountDown(TIMER, 1000);
                    }
                    countDown.start();
                    // 等待验证码短信
                    if (smsReceiver == null) {
                        // Registered only once, on the first successful send; onDestroy
                        // unregisters it only if it was ever created.
                        smsReceiver = new SmsReceiver();
                        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
                    }
                } else {
                    Utils.showToast(RegisterNowActivity.this,"验证码发送失败！");
                }
            }else if(result.tag.equals(registerTag)) {
                try {
                    // The registration reply is read as raw JSON. Code 0 saves the user and
                    // finishes this screen, so Back does not return to it. Otherwise the server's
                    // "msg" is shown. Parse errors are caught and shown as a failed request.
                    JSONObject jsonObject=new JSONObject(result.json);
                    if(jsonObject.getInt("code")==0){
                        Global.user= KdUtils.parse(result, User.class);
                        DataBase.getInstance().saveAccount(Global.user);
                        Intent intent=new Intent(RegisterNowActivity.this,MainActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        Toast.makeText(RegisterNowActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Utils.showToast(RegisterNowActivity.this, "请求失败，请重试！");
                }

            }
        }

        @Override
        public void onNoResponse(String result) {
            super.onNoResponse(result);
        }
    }

    private CountDown countDown;
    /**
     * 60 000 ms in total with ticks every 1000 ms.
     */
    private final int TIMER=1000*60;
    class CountDown extends CountDownTimer{

        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            send.setText("语音验证");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, for example 59 400 ms / 1000 = 59, giving "59秒".
            send.setText(millisUntilFinished / 1000 + "秒");
        }

    }
    private SmsReceiver smsReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    /**
     * 识别验证码短信并填入验证码
     */
    class SmsReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every PDU in the broadcast is decoded on its own. Only bodies containing the fixed
            // marker text are used; the known prefix is removed and the rest is written to the
            // code field, replacing whatever was typed.
            if("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())){
                Bundle bundle=intent.getExtras();
                if(bundle!=null){
                    Object[] pdus=(Object[])bundle.get("pdus");
                    for (int i=0;i<pdus.length;i++) {
                        byte[] pdu=(byte[])pdus[i];
                        SmsMessage smsMessage=SmsMessage.createFromPdu(pdu);
                        String content=smsMessage.getDisplayMessageBody();
                        if(content.contains("快递哥")){
                            content=content.replace("【快递哥】您的验证码是","");
                            code.setText(content);
                        }

                    }
                }
            }
        }

    }




}
