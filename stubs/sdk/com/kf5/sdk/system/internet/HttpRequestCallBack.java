package com.kf5.sdk.system.internet;

/**
 * Stand-in for the KF5 SDK's HttpRequestCallBack (no abstract methods: the code writes
 * new HttpRequestCallBack(){}).
 */
public interface HttpRequestCallBack {
}
