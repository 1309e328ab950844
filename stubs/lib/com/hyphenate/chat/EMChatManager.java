// Stand-in for the EaseMob (Hyphenate) IM SDK class com.hyphenate.chat.EMChatManager.
// Kind: plain stand-in of the IM service's conversation store; the app gives it no messages, so
// there is nothing to load.
package com.hyphenate.chat;

public class EMChatManager {

    EMChatManager() {
    }

    /** Loads the locally stored conversations; this stand-in stores none. */
    public void loadAllConversations() {
    }
}
