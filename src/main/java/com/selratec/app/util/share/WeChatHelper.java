/*
 * Wraps a WeChat API handle that the constructor creates and registers, and offers an install
 * check and a webpage share. The share first loads the thumbnail with Glide as a 200x200 bitmap.
 * Only when that bitmap arrives does it build the webpage message and send it, so if the image
 * never loads, nothing is sent. Scene 0 goes to a chat session and any other value goes to the
 * timeline.
 */
package com.selratec.app.util.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * 微信分享助手
 */
public class WeChatHelper {
    private Context context;
    private IWXAPI api;

    public WeChatHelper(Context context) {
        this.context = context;
        // The third argument asks the SDK to check the app signature.
        this.api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        // The app must be registered before sendReq can reach WeChat.
        this.api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public boolean isWeChatAppInstalled() {
        return api.isWXAppInstalled();
    }

    public void shareWebpage(final int scene, final String url, String imageUrl, final String title, final String description) {
        Glide.with(context).load(imageUrl)
                .asBitmap()
                .override(200, 200)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap thumb, GlideAnimation<? super Bitmap> glideAnimation) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = description;
                        msg.setThumbImage(thumb);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds gives each request its own transaction
                        // string.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        // For example, scene 0 maps to WXSceneSession, while 1 or any other value
                        // maps to WXSceneTimeline.
                        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                        api.sendReq(req);
                    }
                });
    }

}
