package com.selratec.app.util.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.selratec.app.SelratecApp;
import com.selratec.app.R;

import unnamed.QqAuth;
import unnamed.StringUtils;
import unnamed.WeiboAuth;

/**
 * 分享类
 */
public class ShareUtil {
    private Activity activity;
    private OnShareReturned shareReceiver;
    private QqAuth qqShareHelper;
    private WeChatHelper weChatHelper;
    private WeiboAuth weiboShareHelper;

    public ShareUtil(Activity activity, Bundle bundle, Intent intent) {
        this.activity = activity;
        qqShareHelper = new QqAuth(activity);
        weChatHelper = new WeChatHelper(activity);
        weiboShareHelper = new WeiboAuth(activity);
        handleIntentWithState(bundle, intent);
    }

    /**
     * 是否安装了微信app
     *
     * @return 微信是否存在
     */
    public boolean isWeChatInstalled() {
        return weChatHelper.isWeChatAppInstalled();
    }

    /**
     * 是否安装了QQ app
     *
     * @return QQ是否存在
     */
    public boolean isQqInstalled() {
        return qqShareHelper.isSsoSupported();
    }

    /**
     * 分享到微信
     *
     * @param target      微信目的地
     * @param url         跳转地址
     * @param imgUrl      图片地址
     * @param title       标题
     * @param description 内容
     */
    public void shareWebpageToWeChat(int target, String url, String imgUrl, String title, String description) {
        weChatHelper.shareWebpage(target, url, imgUrl, title, description);
    }

    /**
     * 分享qq
     *
     * @param title      标题
     * @param summary    摘要
     * @param targetUrl  目标地址
     * @param imageUrl   图片地址
     * @param shareScene 分享场景
     */
    public void shareToQq(String title, String summary, String targetUrl, String imageUrl, int shareScene) {
        qqShareHelper.shareToQq(title, summary, targetUrl, imageUrl, shareScene);
    }

    /**
     * 分享微博
     *
     * @param title    标题
     * @param url      连接地址
     * @param imageUrl 图片地址
     * @param text     摘要
     */
    public void shareToWeibo(String title, String url, String imageUrl, String text) {
        weiboShareHelper.share(title, url, imageUrl, text);
    }

    /**
     * 处理返回的Intent
     */
    public void handleIntentWithState(Bundle bundle, Intent intent) {
        weiboShareHelper.handleResponse(bundle, intent);
    }

    /**
     * 处理Intent
     *
     * @param intent intent
     */
    public void handleIntent(Intent intent) {
        weiboShareHelper.handleIntent(intent);
    }

    /**
     * 注册分享回调透传接收器
     *
     * @return 是否已经注册过
     */
    public boolean registerShareReceiver() {
        if (null == this.shareReceiver) {
            shareReceiver = new OnShareReturned();
            activity.registerReceiver(shareReceiver, new IntentFilter("com.lanlelio.android.selratec.wx.share"));
            return false;
        }
        return true;
    }

    /**
     * 接收ActivityResult
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //qq
        qqShareHelper.onActivityResult(requestCode, resultCode, data);
        //新浪
        weiboShareHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 注销透传接收器
     * 要在生命周期方法中和上面的方法对应使用
     */
    public void unregisterShareReceiver() {
        if (shareReceiver != null) {
            activity.unregisterReceiver(shareReceiver);
            shareReceiver = null;
        }
    }

    /**
     * 接收分享返回,显示提示
     */
    public class OnShareReturned extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("IS_SHARE_SUCCESS", true)) {
                StringUtils.showToastResource(SelratecApp.getInstance(), R.string.share_success);
            }
        }
    }

}
