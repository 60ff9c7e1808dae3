/*
 * Drives the login, share and link-routing screens under Robolectric against the per-test server
 * from ServerTest, and checks what each user action leaves behind: the stored user, the login
 * screen's result, toasts, and the intents each screen starts. Sign-in tests click a button on a
 * freshly built LoginActivity, hand any WeChat answer intent to WXEntryActivity, then wait for the
 * login screen to finish and compare the saved user with the matching row in the server's "users"
 * list. Share and link tests first open an ArticleDetailActivity through
 * LinkRouter.openArticleDetail and wait for its data to load. Helpers that read a started intent
 * with getNextStartedActivity consume it, so they must be called in the order the screens start
 * activities.
 */
package com.selratec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanlelio.android.sixcity.ui.commen.WebActivity;
import com.selratec.app.commen.LoginActivity;
import com.selratec.app.home.ArticleDetailActivity;
import com.selratec.app.home.CommentActivity;
import com.selratec.app.model.Device;
import com.selratec.app.model.User;
import com.selratec.app.show.ShowDetailActivity;
import com.selratec.app.util.IntentUtil;
import com.selratec.app.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.GsonUtil;
import unnamed.LinkRouter;
import unnamed.PrefStore;

public class SignInShareLinkTest extends ServerTest {

    @Before
    public void registeredDevice() {
        PrefStore.saveDevice(GsonUtil.<Device>fromJson("{\"id\":7}", Device.class));
    }

    /**
     * Kept so failedAuthLeavesTheUserSignedOut can take the same LoginActivity through pause, stop
     * and destroy; each click call replaces it with a new screen.
     */
    private ActivityController<LoginActivity> loginScreen;

    /** Opens the login screen and clicks one of its sign-in buttons. */
    private LoginActivity click(int button) {
        // setup() takes the activity through create, start and resume before the click, so the
        // button's listeners are in place.
        loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        loginScreen.get().findViewById(button).performClick();
        return loginScreen.get();
    }

    /** Builds WXEntryActivity from the answer the WeChat stand-in started, errCode replaced when given. */
    private WXEntryActivity weChatAnswer(Activity from, Integer errCode) {
        // getNextStartedActivity removes the intent from the queue, so a second call would see the
        // next start or null; checking the component first makes a wrong target fail here rather
        // than inside setup.
        Intent answer = shadowOf(from).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Null keeps whatever error code the intent already carries; -2, as the cancel test
        // passes, leaves the login open and makes a share show its cancel toast.
        if (errCode != null) answer.putExtra("_wxapi_baseresp_errcode", errCode);
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }

    /**
     * Waits for the login screen to finish, then takes the last row in "users" whose "provider"
     * equals the given one; with no match row stays null and the next lines throw. The result
     * intent's USER_ID (0 when absent), the stored id and the token must all equal that row's
     * values, while the avatar only has to start with the given prefix.
     */
    private void assertSignedIn(LoginActivity login, String provider, String avatar) {
        await(login::isFinishing);
        User user = PrefStore.loadUser();
        JsonObject row = null;
        for (JsonElement u : server.store().list("users")) {
            if (u.getAsJsonObject().has("provider") && provider.equals(u.getAsJsonObject().get("provider").getAsString())) row = u.getAsJsonObject();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(row.get("id").getAsLong(), shadowOf(login).getResultIntent().getLongExtra("USER_ID", 0));
        assertEquals(row.get("id").getAsLong(), user.getId());
        assertEquals(row.get("authorize_token").getAsString(), user.getAuthorize_token());
        assertTrue(user.getAvatar_url(), user.getAvatar_url().startsWith(avatar));
    }

    @Test
    public void weChatLoginSignsIn() {
        LoginActivity login = click(R.id.login_wechat);
        // This waits only for the answer screen; assertSignedIn then waits separately for the
        // login screen to finish.
        await(weChatAnswer(login, null)::isFinishing);
        assertSignedIn(login, "open_wechat", "https://img.shopapp.example/avatar/");
    }

    @Test
    public void qqLoginSignsIn() {
        // These two buttons complete sign-in with no answer screen to drive, so the result is
        // checked straight after the click.
        assertSignedIn(click(R.id.login_qq), "qq_connect", "http://thirdqq.qlogo.cn/");
    }

    @Test
    public void weiboLoginSignsIn() {
        assertSignedIn(click(R.id.login_sina), "weibo", "http://tva1.sinaimg.cn/");
    }

    @Test
    public void cancelledWeChatAnswersSignInNobodyAndShowTheCancel() {
        LoginActivity login = click(R.id.login_wechat);
        // With -2 the answer screen finishes during setup itself, so no await is needed; idling
        // the looper lets any posted work on the login screen run before checking that it stayed
        // open and saved no user.
        assertTrue(weChatAnswer(login, -2).isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertNull(PrefStore.loadUser());

        // The same cancel code on a share answer must show share_cancle rather than a success
        // toast.
        ArticleDetailActivity detail = detail();
        share(detail, R.id.img_wechat);
        // The looper is idled until the share has started its answer intent, since weChatAnswer
        // reads it immediately.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        weChatAnswer(detail, -2);
        assertEquals(detail.getString(R.string.share_cancle), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedAuthLeavesTheUserSignedOut() {
        // With the server stopped before the click, the token exchange and the later QQ attempt
        // both hit the network-error path.
        server.stop();
        LoginActivity login = click(R.id.login_wechat);
        // The token exchange fails: the answer screen reports it and closes.
        await(weChatAnswer(login, null)::isFinishing);
        assertEquals(login.getString(R.string.sixcity_err_network), ShadowToast.getTextOfLatestToast());
        // Clearing toasts means the next await ends only on a toast raised by the QQ click.
        ShadowToast.reset();
        login.findViewById(R.id.login_qq).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(login.isFinishing());
        assertNull(PrefStore.loadUser());
        // Leaving the screen runs the push and analytics pause calls and drops its receiver.
        loginScreen.pause().stop().destroy();
    }

    private ArticleDetailActivity detail() {
        // Takes the first deal the server holds and points its medium_cover at /img/cover.png
        // under the server's base URL.
        JsonObject deal = server.store().list("deals").get(0).getAsJsonObject();
        deal.addProperty("medium_cover", server.baseUrl() + "/img/cover.png");
        // A plain Activity acts as host so the intent LinkRouter starts can be read from its
        // shadow and used to build the detail screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinkRouter.openArticleDetail(host, deal.get("id").getAsLong());
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The detail counts as ready once article_name shows the deal's name, which happens only
        // after its data has come back.
        await(() -> deal.get("name").getAsString().equals(((TextView) detail.findViewById(R.id.article_name)).getText().toString()));
        return detail;
    }

    private void share(ArticleDetailActivity detail, int icon) {
        // Resetting first keeps a toast from an earlier share from satisfying the next wait; the
        // right title-bar button opens the dialog and the icon is looked up in the latest dialog.
        ShadowToast.reset();
        detail.findViewById(R.id.base_titlebar_btn_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(icon).performClick();
    }

    @Test
    public void sharesFromTheDetailDialogShowTheirResult() {
        ArticleDetailActivity detail = detail();
        String ok = detail.getString(R.string.share_success);
        // Each of the five targets must end with share_success; the two WeChat ones also go
        // through WXEntryActivity with the intent's own error code, the rest need no answer
        // screen.
        for (int icon : new int[]{R.id.img_wechat, R.id.img_wechat_timeline, R.id.img_qq, R.id.img_qzone, R.id.img_weibo}) {
            share(detail, icon);
            if (icon == R.id.img_wechat || icon == R.id.img_wechat_timeline) {
                await(() -> shadowOf(detail).peekNextStartedActivity() != null);
                weChatAnswer(detail, null);
            }
            await(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** Where the intent an openLink call started goes: the Alibaba or Kepler stand-in, or the browser. */
    private static String landing(Activity host, String url) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        // An intent carrying the custom-tabs session extra is a browser tab; otherwise
        // FLAG_ACTIVITY_NEW_TASK marks "kepler" and its absence "alibc". A JD link with
        // com.jingdong.app.mall installed comes back with the flag and no session extra, so
        // "kepler".
        return intent.hasExtra("android.support.customtabs.extra.SESSION") ? "browser"
                : (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 ? "kepler" : "alibc";
    }

    @Test
    public void shoppingLinksGoToTheirClientOrTheBrowser() {
        ArticleDetailActivity detail = detail();
        String tmall = "https://detail.tmall.com/item.htm?id=100001", taobao = "https://item.taobao.com/item.htm?id=2",
                jd = "https://item.jd.com/3.html", other = "https://www.amazon.cn/dp/4";
        // With no shopping package installed, the buy button sends the Tmall link to the browser;
        // after com.tmall.wireless is installed the same click returns "alibc".
        detail.findViewById(R.id.article_buy).performClick();
        assertEquals("browser", landing(detail, tmall));
        shadowOf(detail.getPackageManager()).installPackage(pkg("com.tmall.wireless"));
        detail.findViewById(R.id.article_buy).performClick();
        assertEquals("alibc", landing(detail, tmall));
        // Only Tmall installed: a Taobao link still opens through it.
        LinkRouter.openLink(detail, taobao);
        assertEquals("alibc", landing(detail, taobao));
        // A JD link goes to the browser until com.jingdong.app.mall is installed; a link from
        // another shop stays in the browser even with both packages present.
        LinkRouter.openLink(detail, jd);
        assertEquals("browser", landing(detail, jd));
        shadowOf(detail.getPackageManager()).installPackage(pkg("com.jingdong.app.mall"));
        LinkRouter.openLink(detail, jd);
        assertEquals("kepler", landing(detail, jd));
        LinkRouter.openLink(detail, other);
        assertEquals("browser", landing(detail, other));
    }

    /**
     * Builds a PackageInfo carrying only the package name, to be registered with the shadow
     * package manager.
     */
    private static android.content.pm.PackageInfo pkg(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }

    /** Builds the screen the call started from the host. */
    private static <T extends Activity> T opened(Activity host, Class<T> screen) {
        // Consumes the next started intent, checks its target class and builds that screen from
        // it, so the extras reach the new activity as they would on a device.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void screenCallsOpenTheirScreensWithTheExtrasTheyRead() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JsonObject exp = server.store().list("experiences").get(0).getAsJsonObject();
        // The show screen counts as loaded once show_detail_name shows the experience's name from
        // the server.
        LinkRouter.openShowDetail(host, "v1/experiences/", exp.get("id").getAsLong(), "experience");
        ShowDetailActivity show = opened(host, ShowDetailActivity.class);
        await(() -> exp.get("name").getAsString().equals(((TextView) show.findViewById(R.id.show_detail_name)).getText().toString()));

        // CommentActivity must show the name it was passed in its title bar.
        LinkRouter.openComment(host, "评论的名字", 1, "deal");
        assertEquals("评论的名字", ((TextView) opened(host, CommentActivity.class).findViewById(R.id.base_titlebar_title)).getText().toString());

        // Two passes compare each LinkRouter call (i = 0) with its IntentUtil counterpart (i = 1):
        // the web screen must load the exact URL, and the tab screen must open tab 3 from
        // openHomeTab or 2 from showTabActivityDefault, hence 3 - i.
        for (int i = 0; i < 2; i++) {
            String url = "https://www.shopapp.example/" + i;
            if (i == 0) LinkRouter.openWeb(host, url); else IntentUtil.intentWeb(host, url);
            WebActivity web = opened(host, WebActivity.class);
            assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.base_webview)).getLastLoadedUrl());
            if (i == 0) LinkRouter.openHomeTab(host, 3); else IntentUtil.showTabActivityDefault(host, 2);
            TabMainActivity tabs = opened(host, TabMainActivity.class);
            assertEquals(3 - i, ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTab());
        }
    }
}
