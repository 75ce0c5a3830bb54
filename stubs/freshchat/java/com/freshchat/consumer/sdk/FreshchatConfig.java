// Stand-in: a small working replacement of Freshchat's FreshchatConfig for running this app on a JVM.
package com.freshchat.consumer.sdk;

public class FreshchatConfig {

    private final String mAppId;
    private final String mAppKey;

    public FreshchatConfig(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }
}
