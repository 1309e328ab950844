/*
 * Tests the launcher screen, password sign-in, registration and password reset against the test
 * server. The file also holds helpers shared with other tests: type and click drive views by id,
 * and grant supplies start-up permissions. post calls the server directly to prepare accounts and
 * check results. smsPdu and receiveSms build a raw GSM delivery PDU and broadcast it as
 * SMS_RECEIVED, which feeds the screens' code autofill the way the radio would. Verification codes
 * are read back with server.lastCode, so the tests never rely on a fixed code.
 */
package com.kd8341.microshipping.main;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.ServerTestBase;
import com.kd8341.microshipping.activity.ForgetPasswordActivity;
import com.kd8341.microshipping.activity.LoginActivityNew;
import com.kd8341.microshipping.activity.MainActivity;
import com.kd8341.microshipping.activity.RegisterNowActivity;
import com.kd8341.microshipping.component.DataBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import newx.util.HttpUtils;

/** The launcher, password sign-in, register and forget-password. */
public class SignInTest extends ServerTestBase {

    /**
     * setText notifies the view's TextWatchers, just as typing would, but sends no key events.
     */
    static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    /**
     * performClick runs the view's click listener at once, on the calling thread. An id that is
     * not in the layout makes findViewById return null, and the call then throws.
     */
    static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    /**
     * kv alternates key and value, so post("auth-codes", "phone", "135…") sends {phone=135…}. An
     * odd number of arguments makes kv[i + 1] throw. The whole reply is parsed, including its code
     * field.
     */
    private JSONObject post(String path, String... kv) throws Exception {
        Map<String, Object> p = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return new JSONObject(HttpUtils.execute("http://service.example/api/" + path, "POST", p, null, "t").json);
    }

    /** The permissions the screens ask for at start, granted as a user would. */
    public static void grant() {
        // Granted on the application's shadow, so the grant applies to every activity built
        // afterwards.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION");
    }

    @Before
    public void grantPermissions() { grant(); }

    @Test
    public void launcherIsTheSignInScreen() {
        Activity a = AppStart.launch();
        assertTrue(a instanceof LoginActivityNew);
        assertTrue(AppStart.visibleTexts(a).containsAll(java.util.Arrays.asList("[请输入手机号]", "登录", "立即注册")));
        click(a, R.id.tv_register);
        assertEquals(RegisterNowActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.tv_forgetPassword);
        assertEquals(ForgetPasswordActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInChecksFieldsAndShowsServerMessage() {
        LoginActivityNew a = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        click(a, R.id.tv_login);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_userPhone, "12345");
        click(a, R.id.tv_login);
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_userPhone, "13800138000");
        type(a, R.id.et_password, "123");
        click(a, R.id.tv_login);
        assertEquals("密码长度不低于6位数", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_password, "wrong-pw");
        click(a, R.id.tv_login);
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
        assertNull(DataBase.getInstance().getAccount());
    }

    @Test
    public void signInSavesAccountFetchesImIdAndOpensMain() throws Exception {
        // a new account has no IM id yet: the sign-in asks user/easemob for it
        post("auth-codes", "phone", "13512345678");
        // The account is registered through the API with the code the server last issued for that
        // phone.
        post("account/register", "username", "13512345678", "password", "abc123", "authCode", server.lastCode("13512345678"));
        LoginActivityNew a = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        type(a, R.id.et_userPhone, "13512345678");
        type(a, R.id.et_password, "abc123");
        click(a, R.id.tv_login);
        assertEquals(MainActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
        // The sign-in screen closes itself once it has opened MainActivity.
        assertTrue(a.isFinishing());
        assertEquals("13512345678", DataBase.getInstance().getAccount().username);
        SharedPreferences hx = a.getSharedPreferences("hx", 0);
        // The IM id arrives after MainActivity is opened, so it is waited for. Its value must
        // equal "dn_" plus the account id and match a fresh user/easemob reply.
        waitFor(() -> hx.getString("hx_id", null) != null);
        JSONObject im = post("user/easemob", "access-token", DataBase.getInstance().getAccount().accessToken).getJSONObject("data");
        assertEquals("dn_" + DataBase.getInstance().getAccount().id, hx.getString("hx_id", null));
        assertEquals(im.getString("hxid"), hx.getString("hx_id", null));
        assertEquals(im.getString("hxpwd"), hx.getString("hx_pwd", null));
    }

    /** A GSM SMS-DELIVER pdu (UCS2 body), as the radio hands it to SMS_RECEIVED. */
    static byte[] smsPdu(String body) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0x00);                       // no SMSC
        o.write(0x04);                       // SMS-DELIVER
        o.write(4); o.write(0x81); o.write(0x01); o.write(0x96);   // from "1069"
        o.write(0x00); o.write(0x08);        // PID, UCS2
        o.writeBytes(new byte[]{0x71, 0x21, 0x31, 0x21, 0x43, 0x65, 0x00});
        // In UCS2 the user-data length counts octets, so a 3-character body gives 6. Only the low
        // 8 bits of that count are written, and a single PDU's user data holds at most 140 octets.
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        o.write(ud.length);
        o.writeBytes(ud);
        return o.toByteArray();
    }

    /**
     * Wraps the single PDU in a "pdus" array, the same shape the framework's SMS_RECEIVED
     * broadcast uses, and sends it to the application's receivers.
     */
    static void receiveSms(String body) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{smsPdu(body)});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // The condition is already true, so this call adds only what waitFor does before its first
        // check.
        waitFor(() -> true);
    }

    @Test
    public void registerFillsCodeFromSmsAndOpensMain() {
        RegisterNowActivity a = Robolectric.buildActivity(RegisterNowActivity.class).setup().get();
        receiveSms("【快递哥】您的验证码是000000");
        assertEquals("", ((TextView) a.findViewById(R.id.code)).getText().toString());   // not waiting yet
        type(a, R.id.phone, "13612345678");
        click(a, R.id.send);
        click(a, R.id.send);                         // twice before the first answer: the latest counts
        waitFor(() -> ((TextView) a.findViewById(R.id.send)).getText().toString().endsWith("秒"));
        receiveSms("【快递哥】您的验证码是" + server.lastCode("13612345678"));
        assertEquals(server.lastCode("13612345678"), ((TextView) a.findViewById(R.id.code)).getText().toString());
        type(a, R.id.et_newPassword, "secret1");
        type(a, R.id.et_conformPassword, "secret2");
        click(a, R.id.tv_commit);
        // Passwords that do not match are rejected locally, before any request is made.
        assertEquals("两次密码输入不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_conformPassword, "secret1");
        click(a, R.id.tv_commit);
        assertEquals(MainActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
        assertEquals("13612345678", DataBase.getInstance().getAccount().username);
    }

    @Test
    public void forgetPasswordSetsNewPasswordAndOpensMain() throws Exception {
        ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(a, R.id.phone, "13800138000");
        click(a, R.id.send);
        click(a, R.id.send);                         // twice before the first answer: the latest counts
        waitFor(() -> ((TextView) a.findViewById(R.id.send)).getText().toString().endsWith("秒"));
        receiveSms("【快递哥】您的验证码是" + server.lastCode("13800138000"));
        type(a, R.id.et_newPassword, "newpass");
        type(a, R.id.et_conformPassword, "newpass");
        click(a, R.id.tv_commit);
        assertEquals(MainActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
        assertEquals("密码重置成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, post("account/pwd-login", "username", "13800138000", "password", "newpass").getInt("code"));
    }
}
