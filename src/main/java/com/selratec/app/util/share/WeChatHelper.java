package com.selratec.app.util.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import unnamed.ImageLoader2;
import unnamed.ImageTarget;
import unnamed.TargetTransition;

/**
 * 微信分享助手
 */
public class WeChatHelper {
    private Context context;
    private IWXAPI api;

    public WeChatHelper(Context context) {
        this.context = context;
        this.api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        this.api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public boolean isWeChatAppInstalled() {
        return api.isWXAppInstalled();
    }

    public void shareWebpage(final int scene, final String url, String imageUrl, final String title, final String description) {
        ImageLoader2.with(context).load(imageUrl)
                .asBitmap()
                .resize(200, 200)
                .into(new ImageTarget<Bitmap>() {

                    @Override
                    public void onImageReady(Bitmap thumb, TargetTransition<? super Bitmap> bp) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = description;
                        msg.setThumbImage(thumb);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                        api.sendReq(req);
                    }
                });
    }

}
