package com.kf5.sdk.system.utils;

/**
 * Stand-in for the KF5 SDK's SPUtils: nobody is signed in to KF5, so the user id is 0.
 */
public class SPUtils {

    public static int getUserId() {
        return 0;
    }
}
