package com.easemob;

/**
 * Stand-in for the Easemob SDK's EMConnectionListener.
 */
public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
