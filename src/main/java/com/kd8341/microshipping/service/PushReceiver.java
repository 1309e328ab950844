/*
 * Handles a tapped push notification by parsing its JSON extra into a Push and choosing which
 * screen to open. It opens that screen only through the login gate. Announcement takes priority
 * over message, and message over a nearby order id. Anything else, including a payload that fails
 * to parse, falls back to MainActivity.
 */
package com.kd8341.microshipping.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.kd8341.microshipping.activity.LoginActivity;
import com.kd8341.microshipping.activity.MainActivity;
import com.kd8341.microshipping.activity.MsgActivity;
import com.kd8341.microshipping.activity.OrderDetailActivity;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.model.Push;
import com.kd8341.microshipping.util.Global;

import newx.app.integration.LoginManager;
import newx.util.Utils;

/**
 * 自定义接收器 极光推送
 */

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Every other broadcast action is ignored, so only notification taps lead to navigation.
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            Push push = Utils.fromJson(extra, Push.class);
            Intent i;
            if (push != null) {
                if (push.announcement) {
                    i = new Intent(context, MsgActivity.class);
                    // MsgActivity is told which kind of list to show by type: 2 for announcements
                    // here, 1 for messages below.
                    i.putExtra("type", 2);
                } else if (push.message) {
                    i = new Intent(context, MsgActivity.class);
                    i.putExtra("type", 1);
                } else if (!Utils.isEmpty(push.near_order)) {
                    i = new Intent(context, OrderDetailActivity.class);
                    i.putExtra("order_id", push.near_order);
                } else {
                    i = new Intent(context, MainActivity.class);
                }
            } else {
                i = new Intent(context, MainActivity.class);
            }
            // NEW_TASK is required because the activity is started from a receiver's context
            // rather than from an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If the process was started by the tap, Global.user may still be empty, so the saved
            // account is loaded from the local database before the login check.
            if (Global.user == null) {
                Global.user = DataBase.getInstance().getAccount();
            }
            Intent loginIntent = new Intent(context, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Copied into a final local so the anonymous listener can capture it.
            final Intent target = i;
            // LoginManager receives whether an account is known, together with loginIntent. The
            // chosen target is started only from afterLogin.
            LoginManager.execute(context, loginIntent, Global.user != null, new LoginManager.OnLoginListener() {
                @Override
                public void afterLogin() {
                    context.startActivity(target);
                }
            });
        }
    }

}
