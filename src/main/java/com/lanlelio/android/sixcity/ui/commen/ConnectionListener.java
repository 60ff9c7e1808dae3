/*
 * Implements Easemob's connection listener. Each event only writes a debug log line, and a
 * disconnect line includes the SDK's error code. The Activity passed to the constructor is not
 * stored.
 */
package com.lanlelio.android.sixcity.ui.commen;

import android.app.Activity;

import com.easemob.EMConnectionListener;

import unnamed.Logger;

/**
 * 环信连接监听：只记录连接和断开，断线后由环信SDK自己重连
 */
public class ConnectionListener implements EMConnectionListener {

    public ConnectionListener(Activity activity) {
    }

    @Override
    public void onConnected() {
        Logger.logDebug("环信", "connected");
    }

    @Override
    public void onDisconnected(int error) {
        Logger.logDebug("环信", "disconnected " + error);
    }
}
