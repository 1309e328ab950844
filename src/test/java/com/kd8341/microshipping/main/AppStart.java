package com.kd8341.microshipping.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

/**
 * The start: runs the replacement API server on a fixed port (-Dport, default 8088) with the
 * app's HTTP pointed at it, lets Robolectric create PaoNanApplication from the manifest, starts
 * the manifest's launcher activity with the intent Android gives it, and prints what the screen
 * shows. Run: mvn -B -q -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() {
        // Integer.getInteger reads the -Dport system property; if it is absent or not a number,
        // 8088 is used.
        server = ApiServer.start(Integer.getInteger("port", 8088));
        // The proxy is set after start, so server.port() is the bound port. Only plain http
        // honours http.proxyHost; https goes by https.proxyHost, which stays unset.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.out.println("API server on 127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() {
        Activity activity = launch();
        System.out.println("== " + activity.getClass().getName());
        for (String s : visibleTexts(activity)) {
            System.out.println(s);
        }
    }

    /** The manifest's launcher, started as Android starts it (ACTION_MAIN, CATEGORY_LAUNCHER). */
    static Activity launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // getLaunchIntentForPackage returns null when no activity declares MAIN/LAUNCHER, and the
        // next line then throws NullPointerException.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so the views are
            // attached before their texts are read.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Visible texts of the activity, then of any dialog showing ("[hint]" for an empty field). */
    static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        // getShownDialogs also lists dialogs that were shown once and since dismissed; isShowing
        // filters those out.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                out.add("-- dialog");
                collect(d.getWindow().getDecorView(), out);
            }
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A GONE or INVISIBLE view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty EditText falls back to its hint in brackets, e.g. "[请输入手机号]". An empty
            // plain TextView adds nothing.
            if (t.getText().length() > 0) {
                out.add(t.getText().toString());
            } else if (t instanceof EditText && t.getHint() != null) {
                out.add("[" + t.getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
