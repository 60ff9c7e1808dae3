/*
 * Construction only creates a SixLoginTask with the given arguments; the object keeps no state of
 * its own.
 */
package com.lanlelio.android.sixcity.model;

import android.content.Context;

import unnamed.SixLoginTask;

public class SixLogin {


    public SixLogin(Context context, String callback, long loginTime, final LoginCAllBack loginCAllBack) {
        new SixLoginTask(context, callback, loginTime, loginCAllBack);
    }


}
