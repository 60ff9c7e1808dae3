/*
 * Wraps the Weibo SDK for login and sharing from one Activity. login and share each install a
 * tokenListener and start SSO authorization with the shared authListener, which parses the result
 * bundle into an access token and passes it on. For login the token drives a users/show request
 * whose JSON becomes an AuthUserInfo for the caller; for share the image is loaded with Glide and
 * a multi-part message is sent. Failures post message 2 to the handler given to login and show a
 * toast. The host Activity must forward onActivityResult and share response intents for results to
 * arrive.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selratec.app.SelratecApp;
import com.selratec.app.R;
import com.selratec.app.model.AuthUserInfo;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.Utility;

import org.json.JSONObject;

public class WeiboAuth {

  private Activity activity = null;

  private AuthInfo authInfo;
  private SsoHandler ssoHandler;
  /**
   * Registered once in the constructor; used both to send shares and to parse share responses.
   */
  private IWeiboShareAPI shareApi;

  private Handler handler;
  private AuthUserListener userListener;
  /**
   * Replaced by each login or share call, so the most recent call decides what happens with the
   * next token.
   */
  private AuthTokenListener tokenListener;

  public WeiboAuth(Activity activity) {
    authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://shop.example/auth/weibo/callback",
        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

    ssoHandler = new SsoHandler(activity, authInfo);

    shareApi = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
    // registerApp runs right after creation so the share API is registered before any sendRequest.
    shareApi.registerApp();

    this.activity = activity;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // SSO results reach authListener through this call.
    if (ssoHandler != null) {
      ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }
  }

  public void login(AuthUserListener listener, Handler handler) {
    tokenListener = new AuthTokenListener() {
      @Override
      public void onAuthComplete(Oauth2AccessToken token) {
        onTokenReceived(token);
      }
    };
    // Handler and listener are set before authorize so the callbacks that follow find them.
    this.handler = handler;
    userListener = listener;

    ssoHandler.authorize(authListener);
  }

  /**
   * Posts message 1 right away, then fetches the profile; success goes to userListener and a
   * request failure posts message 2.
   */
  private void onTokenReceived(final Oauth2AccessToken token) {
    if (handler != null) {
      handler.sendMessage(handler.obtainMessage(1));
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        // 这里的appkey是应用在微博开放平台上的APP Key
        WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
        params.put("uid", token.getUid());
        params.put("access_token", token.getToken());
        // Requests the user's profile as a GET with the token's uid and access token as
        // parameters.
        new AsyncWeiboRunner(activity).requestAsync("https://api.weibo.com/2/users/show.json", params,
            "GET", new RequestListener() {
              @Override
              public void onComplete(final String response) {
                Logger.logDebug("授权 weibo==", response);
                try {
                  // idstr, screen_name and avatar_large must all be present; a missing one throws
                  // and is swallowed, so the listener isn't called and no message is posted.
                  JSONObject jsonObject = new JSONObject(response);
                  if (userListener != null) {
                    AuthUserInfo authUserInfo = new AuthUserInfo(
                        jsonObject.getString("idstr"),
                        jsonObject.getString("screen_name"),
                        jsonObject.getString("avatar_large"));
                    userListener.onUserInfo(authUserInfo);
                  }
                } catch (Exception e) {
                }
              }

              @Override
              public void onWeiboException(WeiboException e) {
                if (handler != null) {
                  handler.sendMessage(handler.obtainMessage(2));
                }
                StringUtils.showToastMessage(SelratecApp.getInstance(), e.getMessage());
              }
            });
      }
    }).start();
  }

  /**
   * share sets neither handler nor userListener, so a handler kept from an earlier login still
   * receives failure messages from authListener.
   */
  public void share(final String targetUrl, final String title, final String description,
                    final String imageUrl) {
    tokenListener = new AuthTokenListener() {
      @Override
      public void onAuthComplete(final Oauth2AccessToken token) {
        // Sharing waits for the image; if Glide can't load it, onResourceReady isn't called and
        // nothing is sent.
        Glide.with(activity).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {

          @Override
          public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
            sendShare(bitmap, token, targetUrl, title, description);
          }
        });
      }
    };
    ssoHandler.authorize(authListener);
  }

  /**
   * The same bitmap serves as the webpage thumbnail and as the image object.
   */
  private void sendShare(final Bitmap bitmap, final Oauth2AccessToken token, final String targetUrl,
                         final String title,
                         final String description) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        Logger.logDebug("授权 微博===", token.getToken());
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = buildWebpageObject(title, targetUrl, bitmap, description);
        weiboMessage.imageObject = buildImageObject(bitmap);
        weiboMessage.textObject = buildTextObject(title);
        SendMultiMessageToWeiboRequest message = new SendMultiMessageToWeiboRequest();
        message.multiMessage = weiboMessage;
        // The current time in milliseconds serves as the transaction id.
        message.transaction = String.valueOf(System.currentTimeMillis());

        shareApi.sendRequest(activity, message, authInfo, token.getToken(), new WeiboAuthListener() {
          @Override
          public void onComplete(Bundle values) {
            Oauth2AccessToken.parseAccessToken(values);
            Logger.logDebug("授权 微博===", "onComplete");

            StringUtils.showToastResource(SelratecApp.getInstance(), R.string.share_success);
          }

          @Override
          public void onCancel() {
            Logger.logDebug("授权 微博===", "onComplete");

            StringUtils.showToastResource(SelratecApp.getInstance(), R.string.share_cancle);
          }

          @Override
          public void onWeiboException(WeiboException e) {
            Logger.logDebug("授权 微博===", e.getMessage());
            StringUtils.showToastResource(SelratecApp.getInstance(), R.string.share_failed);

          }
        });

      }
    }).start();
  }

  private TextObject buildTextObject(String title) {
    TextObject textObject = new TextObject();
    textObject.text = title;
    return textObject;
  }

  private ImageObject buildImageObject(Bitmap bitmap) {
    ImageObject imageObject = new ImageObject();
    imageObject.setImageObject(bitmap);
    return imageObject;
  }

  private WebpageObject buildWebpageObject(String title, String targetUrl,
                                           Bitmap bitmap, String description) {
    WebpageObject mediaObject = new WebpageObject();
    // A new GUID gives each share its own identify value.
    mediaObject.identify = Utility.generateGUID();
    mediaObject.title = title;
    mediaObject.description = description;
    mediaObject.setThumbImage(bitmap);
    mediaObject.actionUrl = targetUrl;
    mediaObject.defaultText = "Webpage 默认文案";
    return mediaObject;
  }

  /**
   * Shared by login and share: it turns the result bundle into an Oauth2AccessToken and hands it
   * to the last tokenListener set; with none set, the token is dropped.
   */
  WeiboAuthListener authListener = new WeiboAuthListener() {
    @Override
    public void onComplete(Bundle values) {
      Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(values);
      if (tokenListener != null) {
        tokenListener.onAuthComplete(newToken);
      }
    }

    @Override
    public void onWeiboException(WeiboException e) {
      // Errors and cancellation post message 2 when a handler exists, then show a toast;
      // cancellation shows the login-cancel text even during a share.
      if (handler != null) {
        handler.sendMessage(handler.obtainMessage(2));
      }
      StringUtils.showToastMessage(SelratecApp.getInstance(), e.getMessage());
    }

    @Override
    public void onCancel() {
      if (handler != null) {
        handler.sendMessage(handler.obtainMessage(2));
      }
      StringUtils.showToastResource(SelratecApp.getInstance(), R.string.login_cancel);
    }
  };

  /**
   * Only logs the error message of a share response; the user-facing share result comes from the
   * sendRequest listener.
   */
  private IWeiboHandler.Response logListener = new IWeiboHandler.Response() {
    @Override
    public void onResponse(BaseResponse response) {
      Logger.logDebug("错误日志===", response.errMsg + "");
    }
  };

  public void handleResponse(Bundle savedInstanceState, Intent data) {
    // Responses are handled only when the Activity is recreated with saved state; on a first
    // creation data is ignored.
    if (savedInstanceState != null) {
      shareApi.handleWeiboResponse(data, logListener);
    }
  }

  /**
   * Parses a share response carried by the given intent with the same logging listener.
   */
  public void handleIntent(Intent intent) {
    shareApi.handleWeiboResponse(intent, logListener);
  }

  /**
   * Receives the profile built from the users/show response.
   */
  public interface AuthUserListener {

    void onUserInfo(AuthUserInfo userInfo);
  }

  /**
   * Per-operation step run once authorization produces a token.
   */
  public interface AuthTokenListener {

    void onAuthComplete(Oauth2AccessToken token);
  }
}
