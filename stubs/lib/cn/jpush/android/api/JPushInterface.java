// Stand-in for the JPush SDK class cn.jpush.android.api.JPushInterface.
// Kind: plain stand-in of the push service. There is no push server here: init does nothing,
// no registration happens, so the registration id is "" (as JPush gives
// before it has registered). The constants are the intent action/extra names the app's
// PushReceiver matches.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** Broadcast action sent when the user opens a push notification. */
    public static final String ACTION_NOTIFICATION_OPENED =
            "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** Intent extra holding the push's custom JSON payload. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    /** No push registration takes place, so there is no id: always "". */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
