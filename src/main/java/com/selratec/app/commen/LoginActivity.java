/*
 * Signs a user in with a login name and password, or through QQ, Weibo or WeChat, and returns the
 * resulting user id to the caller as an activity result. Every path ends in a DataManager request.
 * Password logins use the "v2/sessions" path. Third-party logins use "v2/sessions/auth" once the
 * provider hands back an AuthUserInfo. QQ and Weibo deliver that info through callbacks, while
 * WeChat delivers it as a local broadcast caught by WxReceiver. onResult then saves the user and
 * subscription flags in PrefStore, sets RESULT_OK with "USER_ID", and finishes.
 */
package com.selratec.app.commen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selratec.app.BaseActivity;
import com.selratec.app.R;
import com.selratec.app.datacenter.DataManager;
import com.selratec.app.model.AuthUserInfo;
import com.selratec.app.model.Device;
import com.selratec.app.model.ResponseBase;
import com.selratec.app.model.User;
import com.selratec.app.util.WeChatHelper;
import com.lanlelio.android.sixcity.model.LoginCAllBack;
import com.lanlelio.android.sixcity.model.SixCityUser;

import java.util.HashMap;
import java.util.Map;

import unnamed.PrefStore;
import unnamed.QqAuth;
import unnamed.StringUtils;
import unnamed.WeiboAuth;

public class LoginActivity extends BaseActivity implements
        View.OnClickListener, DataManager.DataCallback,LoginCAllBack {
    private EditText usernameInput;
    private EditText passwordInput;
    private TextView loginButton;
    private TextView qqButton;
    private TextView sinaButton;
    private TextView wechatButton;

    /**
     * Created and registered in onStart only while null, then unregistered and cleared in
     * onDestroy, so repeated onStart calls never register a second receiver.
     */
    private WxReceiver wxReceiver;

    // 登录接口返回的用户信息
    private User user;
    /**
     * Passed to the QQ and Weibo login calls; a message with what == 1 shows the loading
     * indicator, and any other what value dismisses the progress indicator.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showLoading(false);
            } else {
                dismissProgress();
            }
        }

        ;
    };

    private DataManager dataManager;
    private WeChatHelper weChatHelper;
    private WeiboAuth sinaLogin;
    private QqAuth qqLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The activity's class name becomes the owner tag that keys DataManager's pending-request
        // counter, and this activity receives every response through onResult.
        dataManager = new DataManager(this, this, this.getClassName());
        weChatHelper = new WeChatHelper(this);
        sinaLogin = new WeiboAuth(this);
        qqLogin = new QqAuth(this);
        setTitleResource(R.string.login_title);
        initViews();
    }

    private void initViews() {
        showBackButton();

        usernameInput = (EditText) findViewById(R.id.login_edit_username);
        passwordInput = (EditText) findViewById(R.id.login_edit_psw);
        loginButton = (TextView) findViewById(R.id.login_btn);

        qqButton = (TextView) findViewById(R.id.login_qq);
        sinaButton = (TextView) findViewById(R.id.login_sina);
        wechatButton = (TextView) findViewById(R.id.login_wechat);

        // Hides the WeChat button when the app is absent; onClick still checks again before
        // sending a request.
        if (!weChatHelper.isInstalled()) {
            wechatButton.setVisibility(View.GONE);
        }

        bindListeners();
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);

        qqButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears any progress indicator still showing each time the activity becomes visible
        // again.
        dismissProgress();
        if (wxReceiver == null) {
            wxReceiver = new WxReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(wxReceiver,
                    new IntentFilter("com.lanlelio.android.selratec.wx"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftInput();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (wxReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wxReceiver);
            wxReceiver = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to both auth helpers with its request and result codes
        // unchanged; only sinaLogin is null-checked here.
        if (sinaLogin != null) {
            sinaLogin.onActivityResult(requestCode, resultCode, data);
        }
        qqLogin.onActivityResult(requestCode, resultCode, data);
    }

    class WxReceiver extends BroadcastReceiver {
        private WxReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The WeChat user info arrives serialized under "WX_USERINFO", and its union id,
                // nickname and avatar url are sent as an "open_wechat" login.
                AuthUserInfo info = (AuthUserInfo) intent.getSerializableExtra("WX_USERINFO");

                loginThirdParty("open_wechat", info.getUnionid(), info.getNickname(), info.getHeadimgurl());
            }
        }
    }

    /*
     * Interface DataManager.DataCallback
     *@see com.selratec.app.datacenter.DataManager.DataCallback#onResult(
     * com.selratec.app.model.ResponseBase, java.lang.String)
     */
    @Override
    public void onResult(ResponseBase response, String tag) {
        // Password and third-party logins share this handling; responses with any other tag are
        // ignored.
        if (("v2/sessions".equals(tag) || "v2/sessions/auth".equals(tag))) {
            if (response.isSuccess()) {
                user = (User) response.getData();
                // A missing user or an id of 0 counts as a failed login even when the response
                // reports success, so the activity stays open.
                if (user == null || user.getId() == 0) {
                    StringUtils.showToastResource(this, R.string.login_failed);
                    dismissProgress();
                    return;
                }

                // Copies the server id into the sixcity id, which is the value returned to the
                // caller as "USER_ID".
                user.setSixcityId(user.getId());
                PrefStore.saveUser(user);
                PrefStore.setSubscribeArticle(user.isSubscribe_best_price());
                PrefStore.setSubscribeNotice(user.isSubscribe_notice());

                Intent intent = new Intent();
                intent.putExtra("USER_ID", user.getSixcityId());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // On failure the server's message is shown and the activity stays open so the user
                // can try again.
                StringUtils.showToastMessage(this, response.getMessage());
                dismissProgress();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn: // 使用账号和密码登录
                loginWithPassword();
                break;
            case R.id.login_qq: // 使用QQ登录
                // QQ login only starts when SSO is supported; otherwise a toast says QQ is not
                // installed.
                if (qqLogin.isSsoSupported()) {
                    showLoading(false);
                    qqLogin.login(new QqAuth.UserInfoCallback() {
                        @Override
                        public void onUserInfo(AuthUserInfo info) {
                            loginThirdParty("qq_connect", info.getUnionid(), info.getNickname(), info.getHeadimgurl());
                        }
                    }, handler);
                } else {
                    StringUtils.showToastResource(this, R.string.share_qq_uninstalled);
                }
                break;
            case R.id.login_sina: // 使用新浪微博登录
                // Weibo login starts without an install check or a loading indicator;
                // loginThirdParty shows the loading once user info arrives.
                sinaLogin.login(new WeiboAuth.AuthUserListener() {
                    @Override
                    public void onUserInfo(AuthUserInfo info) {
                        loginThirdParty("weibo", info.getUnionid(), info.getNickname(), info.getHeadimgurl());
                    }
                }, handler);
                break;
            case R.id.login_wechat: // 使用微信登陆
                if (weChatHelper.isInstalled()) {
                    showLoading(false);
                    // No user info comes back from this call; it arrives later as a broadcast
                    // handled by WxReceiver.
                    weChatHelper.sendLoginRequest();
                } else {
                    StringUtils.showToastResource(this, R.string.share_wechaet_uninstalled);
                }
                break;
        }
    }

    /**
     * 使用第三方账号登录
     * @param provider 登录平台
     * @param uid 登录用户ID
     * @param nickName 登录账号昵称
     * @param imageUrl 登录账号图像地址
     */
    private void loginThirdParty(String provider, String uid, String nickName, String imageUrl) {
        // Without a saved device there is no device_id to send, so the login is dropped silently
        // after hiding any progress.
        Device device = PrefStore.loadDevice();
        if (device == null) {
            dismissProgress();
            return;
        }

        showLoading(false);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("provider", provider);
        params.put("uid", uid);
        params.put("nick_name", nickName);
        params.put("image_url", imageUrl);
        params.put("device_id", String.valueOf(device.getId()));
        // requestWithParams sends a POST with no cache key, so each attempt reaches the server,
        // and the reply comes to onResult tagged with this same path.
        dataManager.requestWithParams("v2/sessions/auth", params, new TypeToken<User>() {
        }.getType());
    }

    /**
     * 使用用户名和密码登录
     */
    private void loginWithPassword() {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        // An empty name or password returns without any message or request.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return;
        }

        // Loading is shown before the device check here, unlike in loginThirdParty, so the
        // null-device branch dismisses it again.
        showLoading(false);

        Device device = PrefStore.loadDevice();
        if (device == null) {
            dismissProgress();
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("login", username);
        params.put("password", password);
        params.put("device_id", String.valueOf(device.getId()));
        dataManager.requestWithParams("v2/sessions", params, new TypeToken<User>() {}.getType());
    }

    @Override
    public void Success(com.lanlelio.android.sixcity.model.ResponseBase base) {
        dismissProgress();
        if(base.isSuccess())
        {
            SixCityUser sixCityUser=(SixCityUser)base.getData();
            if(sixCityUser!=null)
            {
                user.setSixcityId(sixCityUser.getId());
                PrefStore.saveUser(user);
                PrefStore.setSubscribeArticle(user.isSubscribe_best_price());
                PrefStore.setSubscribeNotice(user.isSubscribe_notice());

                Intent intent = new Intent();
                intent.putExtra("USER_ID", user.getSixcityId());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        else
        {
            StringUtils.showToastMessage(this, base.getMessage());
        }
    }
}
