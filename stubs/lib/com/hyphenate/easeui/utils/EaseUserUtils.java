// Stand-in for the (app-customised) EaseUI class com.hyphenate.easeui.utils.EaseUserUtils.
// Kind: plain stand-in; keeps the avatar URL the app sets for the chat screens.
package com.hyphenate.easeui.utils;

public class EaseUserUtils {

    private static volatile String globalHead;

    private EaseUserUtils() {
    }

    /** The avatar URL shown for the signed-in user in chat screens. */
    public static void setGlobalHead(String url) {
        globalHead = url;
    }
}
