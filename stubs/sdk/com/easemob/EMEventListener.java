package com.easemob;

/**
 * Stand-in for the Easemob SDK's EMEventListener.
 */
public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
