// Stand-in for the Vitamio player SDK class io.vov.vitamio.utils.Log.
// Kind: plain stand-in; passes log lines on to android.util.Log.
package io.vov.vitamio.utils;

public class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
