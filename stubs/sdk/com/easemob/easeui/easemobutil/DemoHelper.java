/*
 * pushActivity and popActivity store nothing in this stub, unlike EaseUI's helper, which keeps a
 * list of activities.
 */
package com.easemob.easeui.easemobutil;

import android.app.Activity;

import com.easemob.easeui.model.EaseNotifier;

/**
 * Stand-in for the Easemob EaseUI DemoHelper: tracks nothing.
 */
public class DemoHelper {

    private static final DemoHelper instance = new DemoHelper();
    private final EaseNotifier notifier = new EaseNotifier();

    public static DemoHelper getInstance() {
        return instance;
    }

    public void pushActivity(Activity activity) {
    }

    public void popActivity(Activity activity) {
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }
}
