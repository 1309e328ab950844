package com.kd8341.microshipping;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.location.LocationClient;
import com.hyphenate.chat.EMClient;
import com.kd8341.microshipping.component.BMap;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.model.User;
import com.kd8341.microshipping.util.Global;
import com.pingplusplus.android.PaymentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import newx.component.net.HttpRequest;
import newx.component.net.Result;
import newx.util.HttpUtils;
import newx.util.Utils;

import org.json.JSONObject;

import stubserver.ApiServer;
import stubserver.Store;

/**
 * Starts the replacement API server on a free port and points the app's HTTP at it through the
 * JVM's proxy setting, as the start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected ApiServer server;

    @Before
    public void startServer() {
        // Port 0 makes the server pick a free port; port() reads back the one it got.
        server = ApiServer.start(0);
        // The app's requests name service.example over plain http; these proxy settings send them
        // to the local server. stopServer clears them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // DataBase is a process-wide singleton whose file outlives a test (its helper keeps the
        // first test's path): each test starts signed out, as a fresh install does.
        DataBase.getInstance().clearAccount();
        Global.user = null;
        // BMap is a singleton too: it gets this test's application, as a new process would.
        ReflectionHelpers.setField(BMap.getInstance(), "context", RuntimeEnvironment.getApplication());
        // Cleared so LocationClient does not keep a geocoder from an earlier test.
        ReflectionHelpers.setStaticField(LocationClient.class, "sharedGeocoder", null);
        // init runs after the context swap so it works against this test's application.
        BMap.getInstance().init();
        Global.locateCityId = "";
        // The request queue is a singleton as well: a new process starts with nothing running.
        HttpRequest http = HttpRequest.getInstance();
        // waitForReplies waits for these counters to reach zero. Counts left from an earlier test
        // would make it time out.
        ReflectionHelpers.setField(http, "normalRunning", 0);
        ReflectionHelpers.setField(http, "priorityRunning", 0);
        ReflectionHelpers.setField(http, "progressShown", false);
        ((java.util.Queue<?>) ReflectionHelpers.getField(http, "normalQueue")).clear();
        ((java.util.Queue<?>) ReflectionHelpers.getField(http, "priorityQueue")).clear();
        // The IM stand-in is a singleton too: nobody is signed in to IM at a fresh start.
        ReflectionHelpers.setField(EMClient.getInstance(), "currentUser", null);
    }

    @After
    public void stopServer() {
        server.stop();
        // Drops any payment answer a test set, so it cannot carry into the next test.
        PaymentActivity.answerForTests(null);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Signs the seeded demo account in through the server's password sign-in, and keeps it as the
     * app does after a sign-in (Global.user and the saved account).
     */
    protected User signIn() {
        // The seeded credentials are fixed. Any failure, including a reply without "data", is
        // rethrown unchecked so tests need not declare it.
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("username", "13800138000");
            params.put("password", "123456");
            Result r = HttpUtils.execute("http://service.example/api/account/pwd-login", "POST", params, null, "signIn");
            Global.user = Utils.fromJson(new JSONObject(r.json).getString("data"), User.class);
            DataBase.getInstance().saveAccount(Global.user);
            return Global.user;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The signed-in user asks the provider a question through the server. With answered, the
     * provider then answers it by video, as he would in his own app (which isn't here).
     */
    protected void ask(String courierId, String name, boolean answered) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // Needs a signed-in user first; with Global.user null this throws NullPointerException.
        params.put("access-token", Global.user.accessToken);
        params.put("courierId", courierId);
        params.put("name", name);
        Result r = HttpUtils.execute("http://service.example/api/v1/dn-asks", "POST", params, null, "ask");
        int id = new JSONObject(r.json).getJSONObject("data").getInt("id");
        // The server's store is changed in place, so the next request sees the answer with no
        // further API call.
        List<Store.Ask> asks = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "asks");
        for (Store.Ask a : asks) {
            // Only the ask just created is changed; every other ask keeps its state.
            if (answered && a.id == id) {
                a.status = 30;
                a.aTime = a.qTime;
                a.file = "http://service.example/files/seed/answer-12.mp4";
                a.timeLength = "10";
            }
        }
    }

    /** Runs the main looper until the condition holds (requests finish on background threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        // 30-second deadline.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                // Idling delivers the callbacks that background requests post to the main looper;
                // the short sleep gives those threads time to finish.
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // A timeout or an assert failing inside the condition passes through as is, not
            // wrapped.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // One more idle after the condition holds runs work posted in that same pass.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until every request the app has sent is answered and handled. */
    protected static void waitForReplies() {
        final HttpRequest http = HttpRequest.getInstance();
        // The counters are private, so they are read by reflection.
        waitFor(() -> (int) ReflectionHelpers.getField(http, "normalRunning") == 0
                && (int) ReflectionHelpers.getField(http, "priorityRunning") == 0);
    }

    /** Waits until the activity starts another screen, and returns that intent. */
    protected static Intent waitForStarted(final Activity activity) {
        // A one-element array, because the lambda can only capture effectively final locals.
        final Intent[] found = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so each call yields the next
        // started screen.
        waitFor(() -> (found[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Waits until the application starts another screen (from a non-activity context). */
    protected static Intent waitForAppStarted() {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }
}
