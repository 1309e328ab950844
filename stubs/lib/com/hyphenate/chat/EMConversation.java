// Stand-in for the EaseMob (Hyphenate) IM SDK class com.hyphenate.chat.EMConversation.
// Kind: plain stand-in of one conversation the IM service keeps: its id and type. Messages are not
// kept (the app sends none).
package com.hyphenate.chat;

public class EMConversation {

    public enum EMConversationType {
        Chat,
        GroupChat
    }

    private final String conversationId;
    private final EMConversationType type;

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }
}
