// Stand-in for the EaseMob (Hyphenate) IM SDK class com.hyphenate.chat.EMConversation.
// Kind: plain stand-in of one conversation the IM service keeps: its id. Messages are not
// kept (the app sends none).
package com.hyphenate.chat;

public class EMConversation {

    public enum EMConversationType {
        Chat,
        GroupChat
    }

    private final String conversationId;

    EMConversation(String conversationId) {
        this.conversationId = conversationId;
    }

    public String conversationId() {
        return conversationId;
    }
}
