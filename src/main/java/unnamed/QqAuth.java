/*
 * Wraps the Tencent SDK for QQ login and sharing from one Activity. login and shareToQq both
 * report through shareListener, which forwards to whichever QqResultListener the latest call
 * installed, so only the most recent operation receives results. Login takes two steps: the
 * authorization result is parsed into a QQInfo and its token and open id are set on the Tencent
 * instance, then a UserInfo request reports to loginListener, which builds an AuthUserInfo for the
 * callback. Failures post message 2 to the caller's handler and show a toast. The host Activity
 * must forward onActivityResult for results to arrive.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.selratec.app.SelratecApp;
import com.selratec.app.R;
import com.selratec.app.model.AuthUserInfo;
import com.selratec.app.model.QQInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class QqAuth {

  private Activity activity;

  private Handler handler;
  private Tencent tencent;
  private UserInfoCallback userCallback;
  /**
   * Replaced by each login or shareToQq call; shareListener dispatches to the current value.
   */
  private QqResultListener listener;

  public QqAuth(Activity activity) {
    this.activity = activity;
    // The Tencent instance is created with the application context, while the Activity is kept as
    // the UI host for SDK calls.
    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplication());
  }

  public boolean isSsoSupported() {
    return tencent.isSupportSSOLogin(activity);
  }

  /**
   * Hands the result to the SDK with shareListener; for requestCode 10100 handleResultData is also
   * called with the same listener.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);

    if (requestCode == 10100) {
      Tencent.handleResultData(data, shareListener);
    }
  }

  public void login(final UserInfoCallback callback, Handler handler) {
    listener = new QqResultListener() {
      @Override
      public void onComplete(Object value) {
        Type type = new TypeToken<QQInfo>() {
        }.getType();
        // The value's string form is parsed into QQInfo; if that gives null, the flow stops and
        // the handler receives no message.
        QQInfo qqInfo = GsonUtil.fromJson(value.toString(), type);
        if (qqInfo != null) {
          // Token and open id are set first because getQQToken below supplies them to the profile
          // request.
          tencent.setOpenId(qqInfo.getOpenid());
          tencent.setAccessToken(qqInfo.getAccess_token(), qqInfo.getExpires_in());
          Logger.logDebug("授权 QQ===", value.toString());
          UserInfo qqUserInfo = new UserInfo(activity, tencent.getQQToken());
          qqUserInfo.getUserInfo(loginListener);
        }
      }

      @Override
      public void onError(UiError uiError) {
        // The handler given to login may be null; the toast is shown either way.
        if (QqAuth.this.handler != null) {
          QqAuth.this.handler.sendMessage(QqAuth.this.handler.obtainMessage
              (2));
        }
        StringUtils.showToastMessage(SelratecApp.getInstance(), uiError.errorMessage);
      }

      @Override
      public void onCancel() {
        if (QqAuth.this.handler != null) {
          QqAuth.this.handler.sendMessage(QqAuth.this.handler.obtainMessage
              (2));
        }
        StringUtils.showToastResource(SelratecApp.getInstance(), R.string.login_cancel);
      }
    };
    // Set before tencent.login starts, so both are in place when the listeners run.
    userCallback = callback;
    this.handler = handler;
    tencent.login(activity, "all", shareListener);
  }

  IUiListener loginListener = new IUiListener() {
    @Override
    public void onComplete(Object value) {
      if (value == null) {
        QqAuth.this.handler.sendMessage(QqAuth.this.handler.obtainMessage
            (2));
        return;
      }
      try {
        // A missing nickname or figureurl_qq_2 field throws, the exception is swallowed, and the
        // callback is not called.
        JSONObject jsonObject = (JSONObject) value;
        if (userCallback != null) {
          AuthUserInfo qqUserInfo = new AuthUserInfo(
              tencent.getOpenId(),
              jsonObject.getString("nickname"),
              jsonObject.getString("figureurl_qq_2"));
          userCallback.onUserInfo(qqUserInfo);
        }
      } catch (Exception e) {
      }
    }

    @Override
    public void onError(UiError uiError) {
      StringUtils.showToastMessage(SelratecApp.getInstance(), uiError.errorMessage);
      handler.sendMessage(handler.obtainMessage(2));
    }

    @Override
    public void onCancel() {
      QqAuth.this.handler.sendMessage(QqAuth.this.handler.obtainMessage
          (2));

      StringUtils.showToastResource(SelratecApp.getInstance(), R.string.login_cancel);
    }
  };

  public void shareToQq(String targetUrl, String imageUrl, String title, String
      description, int type) {
    listener = new QqResultListener() {
      @Override
      public void onComplete(Object value) {
        StringUtils.showToastResource(SelratecApp.getInstance(), R.string.share_success);
      }

      @Override
      public void onError(UiError uiError) {
        StringUtils.showToastResource(SelratecApp.getInstance(), R.string.share_failed);
      }

      @Override
      public void onCancel() {
        StringUtils.showToastResource(SelratecApp.getInstance(), R.string.share_cancle);
      }
    };
    final Bundle bundle = new Bundle();
    // A type of 0 leaves cflag out of the bundle.
    if (type != 0) {
      bundle.putInt("cflag", type);
    }
    bundle.putString("targetUrl", targetUrl);
    bundle.putString("title", title);
    bundle.putString("summary", description);
    bundle.putString("imageUrl", imageUrl);
    // appName is the app label with the same id string passed to createInstance appended.
    bundle.putSerializable("appName", activity.getString(R.string.app_name) +
        "YOUR_QQ_APP_ID");
    tencent.shareToQQ(activity, bundle, shareListener);
  }

  /**
   * Stays fixed while listener changes; each callback checks for null because results can arrive
   * before any operation has set one.
   */
  private IUiListener shareListener = new IUiListener() {
    @Override
    public void onComplete(Object value) {
      if (listener != null) {
        listener.onComplete(value);
      }
    }

    @Override
    public void onError(UiError uiError) {
      if (listener != null) {
        listener.onError(uiError);
      }
    }

    @Override
    public void onCancel() {
      if (listener != null) {
        listener.onCancel();
      }
    }
  };

  /**
   * Per-operation result handler installed by login or shareToQq.
   */
  public interface QqResultListener {

    void onComplete(Object value);

    void onError(UiError uiError);

    void onCancel();
  }

  /**
   * Receives the open id, nickname and figureurl_qq_2 value once the profile request succeeds.
   */
  public interface UserInfoCallback {

    void onUserInfo(AuthUserInfo userInfo);
  }
}
