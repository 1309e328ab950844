// Stand-in for the EaseUI class com.hyphenate.easeui.domain.EaseUser.
// Kind: plain value class (an IM user); the app only constructs it (through RobotUser) and reads
// nothing back, so the user name it is given is not kept.
package com.hyphenate.easeui.domain;

public class EaseUser {

    public EaseUser(String username) {
    }
}
