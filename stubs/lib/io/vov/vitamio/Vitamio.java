// Stand-in for the Vitamio player SDK class io.vov.vitamio.Vitamio.
// Kind: plain stand-in of a renderer; there are no native decoder libraries to unpack, so the
// player counts as initialized.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    private Vitamio() {
    }

    public static boolean isInitialized(Context context) {
        return true;
    }
}
