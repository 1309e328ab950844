/*
 * Keeps the current chat user's nickname in memory, with synchronized access.
 */
package com.kd8341.microshipping.im.parse;

/**
 * 当前环信用户的资料（昵称）
 */
public class UserProfileManager {
    private String currentUserNick;

    public synchronized String getCurrentUserNick() {
        return currentUserNick;
    }

    /**
     * 更新当前用户的昵称
     *
     * @return 是否修改成功
     */
    public synchronized boolean updateCurrentUserNickName(String nickname) {
        // Null, empty or all-whitespace names are rejected. Other names are stored exactly as
        // given, without trimming.
        if (nickname == null || nickname.trim().length() == 0) {
            return false;
        }
        currentUserNick = nickname;
        return true;
    }

    /**
     * 获取当前用户的资料：没有资料服务器，保留已设置的昵称
     */
    public void asyncGetCurrentUserInfo() {
    }
}
