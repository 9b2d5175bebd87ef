package com.hyphenate.chat;

/**
 * Stand-in for Hyphenate's chat manager: the local stand-in service holds no conversations.
 */
public class EMChatManager {

    /**
     * Empty here; the real manager loads the stored conversations from its local database into
     * memory.
     */
    public void loadAllConversations() {
    }
}
