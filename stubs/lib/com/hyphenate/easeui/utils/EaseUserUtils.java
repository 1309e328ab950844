// Stand-in for the (app-customised) EaseUI class com.hyphenate.easeui.utils.EaseUserUtils.
// Kind: plain stand-in; the chat screens that would show the avatar URL the app sets are not
// part of this stand-in, so it is not kept.
package com.hyphenate.easeui.utils;

public class EaseUserUtils {

    private EaseUserUtils() {
    }

    /** The avatar URL shown for the signed-in user in chat screens. */
    public static void setGlobalHead(String url) {
    }
}
