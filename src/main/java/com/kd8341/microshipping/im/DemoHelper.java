/*
 * Process-wide holder for the Hyphenate chat client's app context, the current user id and a
 * lazily created profile manager. Login state is read from the SDK itself, not from the stored
 * user name.
 */
package com.kd8341.microshipping.im;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.kd8341.microshipping.im.parse.UserProfileManager;

/**
 * 环信IM的初始化与当前用户
 */
public class DemoHelper {
    private static DemoHelper instance;
    private Context appContext;
    private String username;
    private UserProfileManager userProManager;

    /**
     * Created lazily under the class lock, so concurrent first calls still share a single
     * instance.
     */
    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public void init(Context context) {
        appContext = context;
    }

    /**
     * 是否已登录过环信
     */
    public boolean isLoggedIn() {
        // Reads the SDK's current user, so the answer does not depend on setCurrentUserName having
        // been called.
        return EMClient.getInstance().getCurrentUser() != null;
    }

    /**
     * 设置当前用户的环信id
     */
    public void setCurrentUserName(String username) {
        this.username = username;
    }

    /**
     * Synchronized, so a single UserProfileManager is shared by all callers.
     */
    public synchronized UserProfileManager getUserProfileManager() {
        if (userProManager == null) {
            userProManager = new UserProfileManager();
        }
        return userProManager;
    }
}
