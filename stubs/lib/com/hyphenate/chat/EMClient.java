// Stand-in for the EaseMob (Hyphenate) IM SDK class com.hyphenate.chat.EMClient.
// Kind: plain stand-in of the IM sign-in and messaging service. There is no IM server here:
// login succeeds for any non-empty user name and remembers that user; the result goes to the
// callback on the main looper.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;

public class EMClient {

    /** Error code given to the callback when the user name is empty. */
    private static final int ERROR_INVALID_USER_NAME = 101;

    private static final EMClient INSTANCE = new EMClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatManager chatManager = new EMChatManager();
    private volatile String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Any password passes here; the real SDK checks it with the IM server and calls back off the
     * main thread.
     */
    public void login(final String userName, final String password, final EMCallBack callback) {
        final boolean ok = userName != null && userName.trim().length() > 0;
        if (ok) {
            currentUser = userName;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onError(ERROR_INVALID_USER_NAME, "user name is empty");
                }
            }
        });
    }

    /** Ends the chat session: no user is signed in afterwards. */
    public int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }

    /** The user of the last successful login, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
