// Stand-in for the EaseUI class com.hyphenate.easeui.domain.EaseUser.
// Kind: plain value class (an IM user); keeps the user name it is given.
package com.hyphenate.easeui.domain;

public class EaseUser {

    private final String username;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
