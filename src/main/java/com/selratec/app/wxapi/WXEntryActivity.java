/*
 * An activity that the WeChat SDK opens with login and share results; it handles the launch intent
 * in onCreate. A successful login starts a two-step chain. First the code is exchanged at
 * oauth2/access_token, then userinfo is fetched with the returned token and openid. Each reply
 * comes back through onResult under its request tag. The parsed user info goes out on resultIntent
 * through LocalBroadcastManager, while share results are broadcast or shown as a toast at once.
 */
package com.selratec.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;
import com.selratec.app.BaseActivity;
import com.selratec.app.R;
import com.selratec.app.datacenter.DataManager;
import com.selratec.app.model.AuthUserInfo;
import com.selratec.app.model.ResponseBase;
import com.selratec.app.model.WXAccessToken;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import unnamed.GsonUtil;
import unnamed.Logger;
import unnamed.RequestManager2;
import unnamed.StringUtils;

/**
 * 微信登陆分享
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, DataManager.DataCallback {

    private IWXAPI wxApi;
    /**
     * Created in onResp. The userinfo step in onResult reuses it, so the login broadcast carries
     * the action chosen there.
     */
    private Intent resultIntent;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initWxApi();
    }

    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int errCode = baseResp.errCode;
        switch (baseResp.getType()) {
            // Type 1 is a login authorization response and type 2 is a share response.
            case 1://登陆授权
                resultIntent = new Intent("com.lanlelio.android.selratec.wx");
                resultIntent.setPackage(getPackageName());
                Logger.logDebug("WX==", errCode + "");
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    Bundle bundle = new Bundle();
                    // The response is copied into a bundle so it can be rebuilt as SendAuth.Resp,
                    // which exposes the code.
                    baseResp.toBundle(bundle);
                    showLoading(true);
                    SendAuth.Resp resp = new SendAuth.Resp(bundle);
                    StringBuilder builder = new StringBuilder();
                    builder.append("?appid=").append("YOUR_WECHAT_APP_ID");
                    builder.append("&secret=").append("YOUR_WECHAT_APP_SECRET");
                    // Builds "?appid=…&secret=…&code=<code>&grant_type=authorization_code". It
                    // must start with "?" because requestWeixinApi appends it directly after the
                    // path.
                    builder.append("&code").append('=').append(resp.code);
                    builder.append("&grant_type=authorization_code");
                    // The path doubles as the request tag that onResult matches.
                    requestWeixinApi("oauth2/access_token", builder.toString());
                } else {
                    finish();
                }
                break;
            case 2://分享
                // This action matches the receiver that ShareUtil.registerShareReceiver registers,
                // which shows the success toast.
                resultIntent = new Intent("com.lanlelio.android.selratec.wx.share");
                resultIntent.setPackage(getPackageName());
                switch (errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // Only success is broadcast. Cancel and failure are only shown as toasts
                        // here.
                        resultIntent.putExtra("IS_SHARE_SUCCESS", true);
                        sendBroadcast(resultIntent);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        StringUtils.showToastResource(this, R.string.share_cancle);
                        break;
                    default:
                        StringUtils.showToastResource(this, R.string.share_failed);
                }
                finish();
            default:
                break;
        }
    }

    /**
     * 请求微信
     *
     * @param path   路径
     * @param params url参数,需要以?开始
     */
    private void requestWeixinApi(String path, String params) {
        showLoading(false);
        String url = "https://api.weixin.qq.com/sns/" + path + params;
        RequestManager2.getInstance().requestString(url, this, path);
    }

    @Override
    public void finish() {
        super.finish();
        // Dismissing here closes the loading indicator on every exit that goes through finish.
        dismissProgress();
    }

    @Override
    public void onResult(ResponseBase responseBase, String requestTag) {
        if ("oauth2/access_token".equals(requestTag)) {
            String json = (String) responseBase.getData();
            WXAccessToken wxAccessToken = GsonUtil.fromJson(json, new TypeToken<WXAccessToken>() {
            }.getType());
            // If the token body parses to null, the chain stops and no login broadcast is sent.
            if (null == wxAccessToken) {
                dismissProgress();
                finish();
                return;
            }
            StringBuilder b = new StringBuilder(256);
            b.append("?access_token=" + wxAccessToken.getAccess_token());
            b.append("&openid=" + wxAccessToken.getOpenid());
            // The token and openid from the first reply are the only inputs to the second request.
            requestWeixinApi("userinfo", b.toString());
        } else if ("userinfo".equals(requestTag)) {
            dismissProgress();
            String json = (String) responseBase.getData();
            Logger.logDebug("WX_result", json);
            AuthUserInfo wxUserInfo = GsonUtil.fromJson(json, new TypeToken<AuthUserInfo>() {
            }.getType());
            // If the user info parses to null, the activity still finishes but sends nothing.
            if (wxUserInfo != null) {
                resultIntent.putExtra("WX_USERINFO", wxUserInfo);
                // Only receivers registered with LocalBroadcastManager hear the login result,
                // unlike share results, which use sendBroadcast.
                LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
            }
            finish();
        }
    }
}
