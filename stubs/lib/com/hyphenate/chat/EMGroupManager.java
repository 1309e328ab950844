// Stand-in for the EaseMob (Hyphenate) IM SDK class com.hyphenate.chat.EMGroupManager.
// Kind: plain stand-in of the IM service's group store; the app gives it no groups, so there is
// nothing to load.
package com.hyphenate.chat;

public class EMGroupManager {

    EMGroupManager() {
    }

    /** Loads the locally stored groups; this stand-in stores none. */
    public void loadAllGroups() {
    }
}
