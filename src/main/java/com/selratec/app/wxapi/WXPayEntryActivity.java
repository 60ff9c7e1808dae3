/*
 * An activity that the WeChat SDK opens with payment results. It handles both the launch intent
 * and any intent later delivered to onNewIntent. For payment responses (type 5), it turns the
 * error code into a boolean WX_PAY_SUCCESS extra and shows a toast on failure or cancel. It then
 * broadcasts the result within this app and finishes. Other response types are only logged, and
 * the activity stays open.
 */
package com.selratec.app.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.selratec.app.BaseActivity;
import com.selratec.app.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import unnamed.Logger;
import unnamed.StringUtils;

/**
 * 支付回调
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes a later getIntent return this newest intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }


    @Override
    public void onResp(BaseResp baseResp) {
        Logger.logDebug("微信支付", "返回" + baseResp.errCode);
        Logger.logDebug("微信支付", "返回" + baseResp.errStr);

        // 5: 微信支付返回
        if (baseResp.getType() == 5) {
            Intent intent = new Intent("com.lanlelio.android.selratec.WX");
            intent.setPackage(getPackageName());
            // Only ERR_OK gives true. ERR_COMM, cancel and every other code give false, and other
            // codes show no toast.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_COMM:
                    StringUtils.showToastResource(this, R.string.pay_failed);
                    intent.putExtra("WX_PAY_SUCCESS", false);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Logger.logDebug("微信支付", "成功返回");
                    intent.putExtra("WX_PAY_SUCCESS", true);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    StringUtils.showToastResource(this, R.string.pay_cancle);
                    intent.putExtra("WX_PAY_SUCCESS", false);
                    break;
                default:
                    intent.putExtra("WX_PAY_SUCCESS", false);
                    break;
            }
            // The action ends in uppercase "WX", so it differs from the lowercase login action.
            // Receivers must match the action exactly.
            sendBroadcast(intent);
            finish();
        }
    }
}
