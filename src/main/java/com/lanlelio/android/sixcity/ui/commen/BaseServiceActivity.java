/*
 * Base activity that keeps a chat connection listener attached for its whole life and turns
 * incoming chat messages into notifications while it is in the foreground. onCreate adds the
 * connection listener and onDestroy removes it. onResume pushes the activity onto the helper and
 * registers for new-message and offline-message events, and onStop undoes both. As a result,
 * onEvent fires only between resume and stop.
 */
package com.lanlelio.android.sixcity.ui.commen;

import android.os.Bundle;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.easemobutil.DemoHelper;
import com.lanlelio.android.sixcity.BaseActivity;

import java.util.List;

public class BaseServiceActivity extends BaseActivity implements EMEventListener {

    /**
     * Kept so that onDestroy removes the same instance that onCreate added.
     */
    private ConnectionListener connectionListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册监听来维持环信的正常连接
        connectionListener = new ConnectionListener(this);
        EMChatManager.getInstance().addConnectionListener(connectionListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with popActivity in onStop; both must run for the helper's activity record to
        // stay balanced.
        DemoHelper.getInstance().pushActivity(this);

        // register the event listener when enter the foreground
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage });
    }


    @Override
    protected void onStop() {
        super.onStop();

        // unregister this event listener when this activity enters the
        // background
        DemoHelper sdkHelper = DemoHelper.getInstance();
        sdkHelper.popActivity(this);

        EMChatManager.getInstance().unregisterEventListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (connectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(connectionListener);
        }
    }

    /**
     * 监听消息到来
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        // Only the two event kinds registered in onResume arrive here. New-message data is a
        // single message, while offline data is a list.
        switch (event.getEvent()) {
            case EventNewMessage: { //接收到新的消息
                EMMessage message = (EMMessage)event.getData();

                //提示新消息，显示到状态栏上
                DemoHelper.getInstance().getNotifier().onNewMsg(message);
                break;
            }
            case EventOfflineMessage: { //接收离线消息
                @SuppressWarnings("unchecked")
                List<EMMessage> offlineMessages = (List<EMMessage>) event.getData();

                DemoHelper.getInstance().getNotifier().onNewMesg(offlineMessages);
                break;
            }
            default:
                break;
        }
    }

}
