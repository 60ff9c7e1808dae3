package com.kepler.jd.sdk.bean;

/**
 * Stand-in for the JD Kepler SDK's KelperTask.
 */
public class KelperTask {

    private boolean cancel;

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
