package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's SsoHandler: authorize answers on the main looper as a user who
 * approves, with a Bundle {uid, access_token, expires_in}; the uid is derived from the app key.
 */
public class SsoHandler {

    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        String uid = String.valueOf(5000000000L + (authInfo.getAppKey().hashCode() & 0x7fffffffL) % 1000000000L);
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", "2.00" + Long.toHexString(Long.parseLong(uid)) + "weibo");
        values.putString("expires_in", "157679999");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
