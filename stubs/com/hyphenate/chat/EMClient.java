package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

/**
 * Stand-in for the Hyphenate (环信) IM client: the chat servers can't be had here, so this plays
 * them locally: a login with the credentials the shop server hands out succeeds, and there are no
 * conversations.
 */
public class EMClient {

    private static final EMClient instance = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private volatile boolean loggedIn;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
    }

    public boolean isLoggedInBefore() {
        return loggedIn;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /**
     * Any credentials succeed at once here; the real client checks them with its server.
     */
    public void login(String userName, String password, EMCallBack callback) {
        loggedIn = true;
        callback.onSuccess();
    }
}
