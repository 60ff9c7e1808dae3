/*
 * Starts the app's own screens and routes shopping links to an installed client or the browser.
 * Each open helper builds an explicit Intent with fixed extra keys and starts it from the given
 * Context. openLink checks the URL for a host fragment and which clients are installed, then hands
 * off to the Alibc trade SDK, the Kepler web view service or a Custom Tab. Kepler openings share
 * static state: the last returned task and a status listener that cancels that task on mainHandler
 * when the reported status isn't 1.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.os.Handler;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KelperTask;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.selratec.app.TabMainActivity;
import com.lanlelio.android.sixcity.ui.commen.WebActivity;
import com.selratec.app.home.ArticleDetailActivity;
import com.selratec.app.home.CommentActivity;
import com.selratec.app.show.ShowDetailActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LinkRouter {

  /**
   * Extra keys must match the ones the receiving activity looks up; a mismatched key reads back
   * there as null or the caller's default.
   */
  public static void openComment(Context context, String goods, long id, String type) {
    Intent intent = new Intent(context, CommentActivity.class);
    intent.putExtra("NAME", goods);
    intent.putExtra("ID", id);
    intent.putExtra("TYPE", type);
    context.startActivity(intent);
  }

  public static void openWeb(Context context, String url) {
    Intent intent = new Intent(context, WebActivity.class);
    intent.putExtra("WEB_URL", url);
    context.startActivity(intent);
  }

  public static void openShowDetail(Context context, String url, long id, String type) {
    Intent showDetail = new Intent(context, ShowDetailActivity.class);
    showDetail.putExtra("SHOW_ID", id);
    showDetail.putExtra("REQUEST_URL", url);
    showDetail.putExtra("TYPE", type);
    context.startActivity(showDetail);
  }


  public static void openArticleDetail(Context context, long articleId) {
    Intent intent = new Intent(context, ArticleDetailActivity.class);
    intent.putExtra("ARTICLE_ID", articleId);
    context.startActivity(intent);
  }

  /**
   * CLEAR_TOP clears any activities above an existing TabMainActivity in the task so the HOST_TAB
   * extra reaches the top, and NEW_TASK lets a non-Activity Context start it.
   */
  public static void openHomeTab(Context context, int tab) {
    Intent intent = new Intent(context, TabMainActivity.class);
    intent.putExtra("HOST_TAB", tab);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * The no-argument Handler binds to the looper of the thread that initializes this class, and
   * Kepler status handling runs there.
   */
  private static Handler mainHandler = new Handler();
  /**
   * Holds the task from the most recent openWithJd call, so a new call replaces the task that
   * openAppAction would cancel.
   */
  private static KelperTask keplerTask = null;
  private static int timeout = 15;

  private static KeplerAttachParameter attachParameter = new KeplerAttachParameter();
  /**
   * Kepler reports status through this callback; posting moves the work onto mainHandler's thread,
   * where any status other than 1 cancels the stored task.
   */
  private static OpenAppAction openAppAction = new OpenAppAction() {
    @Override
    public void onStatus(final int status) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (status != 1) {
            keplerTask.setCancel(true);
          }
        }
      });
    }
  };

  /*
   * 按链接所属平台及已安装的客户端打开链接
   */
  public static void openLink(final Activity activity, String url) {

    PackageManager pm = activity.getPackageManager();
    if (url.contains(".tmall.com")) {

      if (isPackageInstalled("com.tmall.wireless", pm)) {
        openWithAlibc(activity, url, "tmall_scheme");
      } else if (isPackageInstalled("com.taobao.taobao", pm)) {
        openWithAlibc(activity, url, "taobao_scheme");
      } else {
        openWithBrowser(activity, url);
      }
    } else if (url.contains(".taobao.com")) {

      if (isPackageInstalled("com.taobao.taobao", pm)) {
        openWithAlibc(activity, url, "taobao_scheme");
      } else if (isPackageInstalled("com.tmall.wireless", pm)) {
        openWithAlibc(activity, url, "tmall_scheme");
      } else {
        openWithBrowser(activity, url);
      }
    } else if (url.contains(".jd.") && isPackageInstalled("com.jingdong.app.mall", pm)) {
      openWithJd(activity, url);
    } else {
      openWithBrowser(activity, url);
    }
  }

  /**
   * clientType tells the trade SDK which installed client to target, matching the branch openLink
   * chose.
   */
  private static void openWithAlibc(Activity activity, String url, String clientType) {
    Map<String, String> trackParams = new HashMap<String, String>();
    AlibcPage alibcPage = new AlibcPage(url);
    AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Auto, false);
    alibcShowParams.setClientType(clientType);

    AlibcTrade.show(activity, alibcPage, alibcShowParams, null, trackParams,
        new AlibcTradeCallback() {
          @Override
          public void onTradeSuccess(TradeResult tradeResult) {
          }

          //失败回调
          @Override
          public void onFailure(int code, String msg) {
          }
        });
  }

  /**
   * The returned task is stored for openAppAction to cancel; if openJDUrlPage throws, the
   * assignment is skipped and keplerTask keeps its previous value.
   */
  private static void openWithJd(Activity activity, String url) {
    try {
      keplerTask = KeplerApiManager.getWebViewService()
          .openJDUrlPage(url, attachParameter, activity, openAppAction, timeout);
    } catch (KeplerBufferOverflowException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private static void openWithBrowser(Activity activity, String url) {
    // Uri.parse does not validate, so a malformed URL is passed to the browser as it is.
    new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
  }

  /*
   * 判断是否安装了指定包名的应用
   */
  private static boolean isPackageInstalled(String packagename, PackageManager manager) {
    // getPackageInfo throws NameNotFoundException for an absent package, so reaching the return
    // means it is installed; flags 0 requests no extra details.
    try {
      manager.getPackageInfo(packagename, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
