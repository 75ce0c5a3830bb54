// Stand-in: a small working replacement of Freshchat's FreshchatCallbackStatus for running this app on a JVM.
package com.freshchat.consumer.sdk;

public enum FreshchatCallbackStatus {
    STATUS_SUCCESS
}
