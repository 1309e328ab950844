// Stand-in for the EaseMob (Hyphenate) IM SDK class com.hyphenate.chat.EMChatManager.
// Kind: plain stand-in of the IM service's conversation store: it keeps the conversations opened
// through getConversation(id, type, true); loadAllConversations has nothing more to load.
package com.hyphenate.chat;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

    EMChatManager() {
    }

    /** Loads the locally stored conversations; this stand-in stores none. */
    public void loadAllConversations() {
    }

    /** The conversation with that id; created when missing and createIfNotExists is set. */
    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
            boolean createIfNotExists) {
        EMConversation c = conversations.get(id);
        if (c == null && createIfNotExists && id != null) {
            c = new EMConversation(id);
            conversations.put(id, c);
        }
        return c;
    }

    /** All kept conversations by id, in the order they were opened. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, EMConversation>(conversations));
    }
}
