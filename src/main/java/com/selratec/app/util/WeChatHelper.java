/*
 * Wraps a WeChat SDK IWXAPI that the constructor creates and registers with one fixed app id; it
 * reports whether WeChat is installed and sends an authorization request with the snsapi_userinfo
 * scope and a fixed state.
 */
package com.selratec.app.util;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatHelper {
	private IWXAPI api;
	
	private Context context;

	public WeChatHelper(Context context) {
		this.context = context;;
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	
	public boolean isInstalled() {
		return api.isWXAppInstalled();
	}

	public void sendLoginRequest() {
		SendAuth.Req request = new SendAuth.Req();
		request.scope = "snsapi_userinfo";
		request.state = "shop_weixin_login";
		api.sendReq(request);
	}

}
