/*
 * Robolectric tests of signing in and of the HTTP helpers, run against the test server from
 * ServerTestBase. One test follows the SMS-code flow from LoginManager through LoginActivity into
 * the saved account and the kept action. Others check that a 401 opens the sign-in screen, that
 * request ids returned by HttpRequest match the tags of the results handed to HttpHandle, and how
 * HttpUtils and Upload encode form, JSON and multipart bodies. Failed replies come back as Result
 * values that keep their status code and tag.
 */
package com.kd8341.microshipping.login;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.ServerTestBase;
import com.kd8341.microshipping.activity.LoginActivity;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.component.HttpHandle;
import com.kd8341.microshipping.model.Obj;
import com.kd8341.microshipping.model.User;
import com.kd8341.microshipping.util.Constant;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.Urls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import newx.app.integration.LoginManager;
import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.HttpUtils;
import newx.util.Upload;

public class LoginTest extends ServerTestBase {

    /** The sign-in screen, opened by LoginManager, signs in by SMS code and runs the kept action. */
    @Test
    public void signsInBySmsCodeAndRunsKeptAction() {
        // A one-element array lets the lambda record whether the user was set when the action ran.
        final boolean[] ran = {false};
        // Passes whether a user is signed in; with none, the action is kept and the sign-in screen
        // is started from the application context instead.
        LoginManager.execute(RuntimeEnvironment.getApplication(), LoginActivity.class, Global.user != null,
                () -> ran[0] = Global.user != null);
        assertFalse(ran[0]);
        Intent intent = waitForAppStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        a.findViewById(R.id.login).performClick();
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());

        String phone = "13912345678";
        ((EditText) a.findViewById(R.id.phone)).setText(phone);
        final TextView send = a.findViewById(R.id.send);
        send.performClick();
        waitFor(() -> send.getText().toString().endsWith("秒"));   // the countdown starts on the server's code 0
        // Reads the code the server issued for this phone, so the test can type both a wrong code
        // and the right one.
        String code = server.lastCode(phone);
        assertNotNull(code);

        EditText codeBox = a.findViewById(R.id.code);
        // Chooses a code that is sure to differ from the real one.
        codeBox.setText(code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // A rejected code keeps the screen open and sets no user.
        assertNull(Global.user);

        codeBox.setText(code);
        a.findViewById(R.id.login).performClick();
        waitFor(a::isFinishing);
        // The kept action ran after Global.user was set, so it recorded true.
        assertTrue(ran[0]);
        assertEquals(phone, Global.user.username);
        assertNotNull(Global.user.accessToken);
        // The signed-in account is also saved to the local database with the same id and token.
        User saved = DataBase.getInstance().getAccount();
        assertEquals(Global.user.id, saved.id);
        assertEquals(Global.user.accessToken, saved.accessToken);

        // the kept action ran once and was cleared
        ran[0] = false;
        LoginManager.afterLogin();
        assertFalse(ran[0]);
    }

    /** A token the server does not know gets 401, and HttpHandle opens the sign-in screen. */
    @Test
    public void unknownTokenOpensSignIn() {
        Global.time = 0;
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(Constant.ACCESS_TOKEN, "no-such-token");
        final boolean[] hook = {false};
        // The 401 goes to HttpHandle's default handling, which starts the sign-in screen.
        HttpRequest.getInstance().get(screen, Urls.info.replace("{id}", "1"), params, Obj.class, new HttpHandle() {
            @Override
            public void onNoResponse(String tag) {
                hook[0] = true;
            }
        }, false);
        Intent started = waitForAppStarted();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // On a 401 the handler's onNoResponse isn't called; only the sign-in screen opens.
        assertFalse(hook[0]);
    }

    /** Request ids reach the right handler; a non-2xx reply is a Result (not a throw) and goes to onNoResponse. */
    @Test
    public void requestIdsAndFailedReplies() throws Exception {
        User me = signIn();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final Map<String, Result> done = new HashMap<String, Result>();
        final String[] failedTag = {null};
        HttpHandle handle = new HttpHandle() {
            @Override
            public void onRequestFinish(Result result) {
                done.put(result.tag, result);
            }

            @Override
            public void onNoResponse(String tag) {
                failedTag[0] = tag;
            }
        };
        Map<String, Object> code = new HashMap<String, Object>();
        code.put("phone", "13911112222");
        Map<String, Object> token = new HashMap<String, Object>();
        token.put(Constant.ACCESS_TOKEN, me.accessToken);
        HttpRequest http = HttpRequest.getInstance();
        // Each call returns an id that equals the tag of the Result later passed to
        // onRequestFinish or onNoResponse.
        String codeId = http.execute(screen, Urls.authCode, "POST", code, Obj.class, handle, false);
        String userId = http.get(screen, Urls.user.replace("{id}", me.id), token, Obj.class, handle, false);
        String missingId = http.get(screen, Urls.url + "no-such-endpoint", null, Obj.class, handle, false);
        // Waits for both successes and the one failure; the three replies may arrive in any order.
        waitFor(() -> done.size() == 2 && failedTag[0] != null);

        assertEquals("13911112222", new JSONObject(done.get(codeId).json).getJSONObject("data").getString("phone"));
        assertEquals(0, ((Obj) done.get(codeId).data).code);
        // the token went in the query string of the GET
        assertEquals("13800138000", new JSONObject(done.get(userId).json).getString("username"));
        assertEquals(missingId, failedTag[0]);
        // A 404 shows the generic failure toast and, unlike a 401, starts no sign-in screen.
        assertEquals("请求失败，请重试！", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Result r = HttpUtils.httpGet(Urls.url + "no-such-endpoint", null, null, "id-404");
        // HttpUtils returns the status code with the caller's tag, and json stays null for a 404.
        assertEquals(404, r.responseCode);
        assertEquals("id-404", r.tag);
        assertNull(r.json);
        // Posting to the avatar URL without a token gives 401, both through execute and through a
        // multipart upload.
        r = HttpUtils.execute(Urls.avatar, "POST", null, null, "id-401");
        assertEquals(401, r.responseCode);
        assertEquals("id-401", r.tag);
        Map<String, Object> noToken = new HashMap<String, Object>();
        noToken.put("avatar", tempFile("a.png", "png"));
        r = Upload.postForm(Urls.avatar, noToken, null, "up-401");
        assertEquals(401, r.responseCode);
        assertEquals("up-401", r.tag);
    }

    /** Form bodies (PUT, escaped text), a "json_params" body, and multipart with String, File and File[] values. */
    @Test
    public void formJsonAndMultipartBodies() throws Exception {
        User me = signIn();
        Map<String, Object> form = new HashMap<String, Object>();
        form.put(Constant.ACCESS_TOKEN, me.accessToken);
        form.put("nickname", "小明 a&b=c+");
        // Spaces, &, = and + in a PUT form value come back unchanged, so the value is escaped when
        // it is encoded.
        Result r = HttpUtils.execute(Urls.user.replace("{id}", me.id), "PUT", form, null, "put");
        assertEquals(200, r.responseCode);
        assertEquals("小明 a&b=c+", new JSONObject(r.json).getString("nickname"));

        Map<String, Object> json = new HashMap<String, Object>();
        // A "json_params" entry is sent as the JSON body itself, and the server reads the phone
        // from it.
        json.put("json_params", "{\"phone\":\"13933334444\"}");
        r = HttpUtils.execute(Urls.authCode, "POST", json, null, "json");
        assertEquals(0, new JSONObject(r.json).getInt("code"));
        assertNotNull(server.lastCode("13933334444"));

        Map<String, Object> multipart = new HashMap<String, Object>();
        multipart.put(Constant.ACCESS_TOKEN, me.accessToken);
        multipart.put("name", "取快递");
        multipart.put("bookTime", "2017-10-01 10:00");
        multipart.put("price", 5);
        multipart.put("shipperAddress", "望京");
        multipart.put("note", "放门口，谢谢");
        multipart.put("file", tempFile("v.amr", "voice"));
        // A File[] under "fileImg[]" is sent as one part per file, in array order.
        multipart.put("fileImg[]", new File[]{tempFile("1.jpg", "first"), tempFile("2.jpg", "second")});
        r = Upload.postForm(Urls.order, multipart, null, "form");
        assertEquals("form", r.tag);
        JSONObject order = new JSONObject(r.json);
        // The server's msg is used as the failure message if the code isn't 0.
        assertEquals(order.getString("msg"), 0, order.getInt("code"));
        assertEquals("放门口，谢谢", order.getString("note"));
        assertFalse(order.getString("file").isEmpty());
        JSONArray images = order.getJSONArray("images");
        assertEquals(2, images.length());
        // The second image URL serves the second file's content, so the upload order is kept.
        assertEquals("second", HttpUtils.httpGet(images.getString(1), null, null, "img").json);
    }

    private static File tempFile(String name, String content) throws Exception {
        // A new temporary directory for each file keeps files with the same name from overwriting
        // each other.
        File dir = Files.createTempDirectory("login-test").toFile();
        File f = new File(dir, name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }
}
