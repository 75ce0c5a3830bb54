// Stand-in: a small working replacement of the Freshchat chat service for running this app on a
// JVM. It keeps the configuration, user and properties it is given, has no messages (unread count
// 0) and opens no conversation screen.
package com.freshchat.consumer.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Freshchat {

    private static Freshchat sInstance;

    private FreshchatConfig mConfig;
    private FreshchatUser mUser = new FreshchatUser();
    private final Map<String, String> mUserProperties = new HashMap<>();

    public static synchronized Freshchat getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Freshchat();
        }
        return sInstance;
    }

    public static void showConversations(Context context) {
    }

    public void init(FreshchatConfig config) {
        mConfig = config;
    }

    public FreshchatUser getUser() {
        return mUser;
    }

    public void setUser(FreshchatUser user) {
        mUser = user;
    }

    public void setUserProperties(Map<String, String> properties) {
        mUserProperties.putAll(properties);
    }

    public void getUnreadCountAsync(UnreadCountCallback callback) {
        callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, 0);
    }
}
