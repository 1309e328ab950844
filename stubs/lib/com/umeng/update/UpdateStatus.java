// Stand-in for the Umeng update SDK class com.umeng.update.UpdateStatus.
// Kind: plain constants holder (the outcome codes of an update check).
package com.umeng.update;

public class UpdateStatus {

    /** A newer version is available. */
    public static final int Yes = 0;
    /** No newer version. */
    public static final int No = 1;

    private UpdateStatus() {
    }
}
