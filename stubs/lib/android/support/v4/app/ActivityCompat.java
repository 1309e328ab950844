// Stand-in for the Android support library's android.support.v4.app.ActivityCompat (not served
// here): small working version with only the members this app calls, handing on to the platform
// (API 23+ runtime permissions). checkSelfPermission is inherited from ContextCompat.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    protected ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // No pre-API 23 fallback, unlike the support library.
        activity.requestPermissions(permissions, requestCode);
    }
}
