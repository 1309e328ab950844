// Stand-in for the Umeng update SDK class com.umeng.update.UmengUpdateAgent.
// Kind: plain stand-in of the update service. There is no update server here, so every check
// reports UpdateStatus.No (with no UpdateResponse) to the listener, on the main looper.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile UmengUpdateListener listener;

    private UmengUpdateAgent() {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Every check answers at once, on any network; nothing to restrict. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    /** Checks for an update now. */
    public static void forceUpdate(Context context) {
        check();
    }

    /** The automatic update check. */
    public static void update(Context context) {
        check();
    }

    /** Would offer the given update; with no update server there is never one to show. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }

    private static void check() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener l = listener;
                if (l != null) {
                    l.onUpdateReturned(UpdateStatus.No, null);
                }
            }
        });
    }
}
