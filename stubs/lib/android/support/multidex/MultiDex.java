// Stand-in for the Android support library's android.support.multidex.MultiDex (not served here).
// install(Context) is a deliberate no-op: this build runs on the JVM (Robolectric), where classes
// load from the classpath and there is no dex file or 64K-method limit to work around.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
