package com.easemob.easeui.model;

import com.easemob.chat.EMMessage;

import java.util.List;

/**
 * Stand-in for the Easemob EaseUI EaseNotifier: shows no notifications.
 */
public class EaseNotifier {

    public void onNewMsg(EMMessage message) {
    }

    public void onNewMesg(List<EMMessage> messages) {
    }
}
