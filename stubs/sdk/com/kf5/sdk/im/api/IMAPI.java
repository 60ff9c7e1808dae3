package com.kf5.sdk.im.api;

import android.content.Context;

import com.kf5.sdk.system.internet.HttpRequestCallBack;

import java.util.Map;

/**
 * Stand-in for the KF5 SDK's IMAPI: the unread count request goes nowhere.
 */
public class IMAPI {

    private static final IMAPI instance = new IMAPI();

    public static IMAPI getInstance() {
        return instance;
    }

    public void getUnReadMessageCount(Context context, Map<String, String> params, HttpRequestCallBack callBack) {
    }
}
