package com.kepler.jd.Listener;

/**
 * Stand-in for the JD Kepler SDK's OpenAppAction.
 */
public interface OpenAppAction {

    void onStatus(int status);
}
