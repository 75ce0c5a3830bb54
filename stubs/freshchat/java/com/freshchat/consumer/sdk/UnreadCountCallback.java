// Stand-in: a small working replacement of Freshchat's UnreadCountCallback for running this app on a JVM.
package com.freshchat.consumer.sdk;

public interface UnreadCountCallback {
    void onResult(FreshchatCallbackStatus status, int count);
}
