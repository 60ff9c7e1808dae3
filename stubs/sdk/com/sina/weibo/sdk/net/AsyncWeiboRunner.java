package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Weibo SDK's AsyncWeiboRunner. Only users/show.json is served, by the stand-in
 * itself: {idstr, screen_name, avatar_large} computed from the uid parameter. Answers arrive on the
 * main looper.
 */
public class AsyncWeiboRunner {

    public AsyncWeiboRunner(Context context) {
    }

    /**
     * httpMethod and the context are ignored, and no HTTP request is sent, whereas the SDK's
     * runner performs one.
     */
    public void requestAsync(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!url.endsWith("users/show.json")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onWeiboException(new WeiboException("not served by the stand-in"));
                }
            });
            return;
        }
        String uid = (String) params.get("uid");
        final JSONObject user = new JSONObject();
        try {
            user.put("idstr", uid);
            user.put("screen_name", "微博用户" + uid);
            user.put("avatar_large", "http://tva1.sinaimg.cn/large/" + uid + ".jpg");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(user.toString());
            }
        });
    }
}
