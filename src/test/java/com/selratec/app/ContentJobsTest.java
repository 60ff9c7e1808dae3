/*
 * Exercises the app's content screens under Robolectric against a server whose store the tests
 * seed and read back through server.store(). Each test builds an activity or selects a tab
 * fragment and waits until the asynchronous Volley responses have filled its list or views. It
 * then taps rows, banners and buttons, and checks the Intent each tap started, the text on screen,
 * or the counts now held in the store. Signed-in state is written straight into PrefStore by
 * signIn and saveDevice, usually before the screen is built. The failed-page tests point the
 * "api.server" system property at a closed port and back, counting finished requests on the app's
 * shared RequestQueue to know when the failure has landed.
 */
package com.selratec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanlelio.android.sixcity.ui.commen.WebActivity;
import com.selratec.app.commen.LoginActivity;
import com.selratec.app.home.ArticleDetailActivity;
import com.selratec.app.home.CommentActivity;
import com.selratec.app.home.search.SearchActivity;
import com.selratec.app.home.search.SearchResultActivity;
import com.selratec.app.mine.FavoriteActivity;
import com.selratec.app.mine.NoticeActivity;
import com.selratec.app.model.BaseItem;
import com.selratec.app.model.Device;
import com.selratec.app.model.User;
import com.selratec.app.show.ShowDetailActivity;
import com.selratec.app.widget.EmptyPullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PrefStore;

/** The content jobs (home, details, comments, search, tabs, mine, notices, favorites, login) against the stand-in server. */
public class ContentJobsTest extends ServerTest {

    // ---- A3 home tab ----

    @Test
    public void homeLoadsBannerAndDealsThenPagesToTheEnd() {
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        Fragment fragment = tab(tabs, 0);
        View home = fragment.getView();
        EmptyPullToRefreshListView list = home.findViewById(R.id.home_listview);
        // A first page holds 6 rows and mixes kinds: row 0 is a deal and row 2 an experience. The
        // banner title only appears once the separate gallery request has also finished.
        await(() -> rows(list) == 6);
        assertEquals("Kindle Paperwhite 黑五直降", row(list, 0).getName());
        assertEquals("Kindle 使用一个月体验", row(list, 2).getName());
        await(() -> "黑五数码专场".equals(text(home, R.id.home_article_title)));

        // The second page adds five rows, so 6 becomes 11.
        pullUp(fragment, list);
        await(() -> rows(list) == 11);
        // A third pull finds nothing more, and the list drops to PULL_FROM_START so no further
        // pull-up is offered; the row count stays at 11.
        pullUp(fragment, list);
        await(() -> list.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(11, rows(list));
    }

    @Test
    public void tabListsAskForAFailedPageAgain() {
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        int[] ids = {R.id.home_listview, R.id.share_listview, R.id.discuss_listview, R.id.push_listview};
        // Expected totals after one extra page. Home reaches 11 as in the test above. Each padded
        // kind reaches 7: a full first page of 6 plus one leftover row on the second.
        int[] total = {11, 7, 7, 7};
        for (int i = 0; i < 4; i++) {
            if (i == 1) {
                // The other tabs load when first shown: each list gets a second page.
                pad("deals", 5);
                pad("experiences", 4);
                pad("discoveries", 4);
            }
            Fragment fragment = tab(tabs, i);
            EmptyPullToRefreshListView list = fragment.getView().findViewById(ids[i]);
            boolean home = i == 0;
            // On home the test also waits for the banner title, so the gallery request is already
            // finished. Otherwise it could finish during failedThenGoodPullUp and be counted as
            // the failed request.
            await(() -> rows(list) == 6 && (!home || !"".equals(text(tabs, R.id.home_article_title))));
            failedThenGoodPullUp(fragment, list, total[i]);
        }
    }

    @Test
    public void homeWithNoDealsShowsTheEmptyView() {
        // Every kind the home list draws on is replaced with an empty array before the activity is
        // built, so the first load returns no rows at all.
        for (String kind : new String[]{"deals", "experiences", "discoveries"}) server.store().db.add(kind, new JsonArray());
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        View home = tab(tabs, 0).getView();
        // The error text view only exists once the empty view has been put in place, so its
        // presence marks the end of the load.
        await(() -> home.findViewById(R.id.tv_request_err) != null);
        assertEquals(tabs.getString(R.string.string_not_null), text(home, R.id.tv_request_err));
        // With nothing loaded, the list stays in PULL_FROM_START and offers no pull-up.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ((EmptyPullToRefreshListView) home.findViewById(R.id.home_listview)).getMode());
    }

    @Test
    public void homeBannerRowAndSearchTapsOpenTheirScreens() {
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        View home = tab(tabs, 0).getView();
        EmptyPullToRefreshListView list = home.findViewById(R.id.home_listview);
        await(() -> rows(list) == 6 && "黑五数码专场".equals(text(home, R.id.home_article_title)));
        // The banner's first child is taken to be its ViewPager; tapBanner finds the visible page
        // inside it.
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);

        // Each banner page carries a different target. Page 0 opens deal 1 and page 1 opens
        // discovery 2 with its request URL. Page 2 opens a web page and also changes the banner
        // title.
        tapBanner(pager, 0);
        assertEquals(1, started(tabs, ArticleDetailActivity.class).getLongExtra("ARTICLE_ID", 0));
        tapBanner(pager, 1);
        Intent show = started(tabs, ShowDetailActivity.class);
        assertEquals("v1/discoveries/", show.getStringExtra("REQUEST_URL"));
        assertEquals(2, show.getLongExtra("SHOW_ID", 0));
        tapBanner(pager, 2);
        assertEquals("会员日活动", text(home, R.id.home_article_title));
        // The captured intent is used to build the WebActivity, so the test can check the URL its
        // web view actually loaded.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started(tabs, WebActivity.class)).setup().get();
        assertEquals("https://www.shop.example/activity/2026",
                shadowOf((WebView) web.findViewById(R.id.base_webview)).getLastLoadedUrl());

        // Row 2 is experience 1 (the row id would be 0 or the position).
        click(list, 2);
        show = started(tabs, ShowDetailActivity.class);
        assertEquals("v1/experiences/", show.getStringExtra("REQUEST_URL"));
        assertEquals(1, show.getLongExtra("SHOW_ID", 0));
        // Row 0 is a deal, so it opens the article screen rather than the show screen.
        click(list, 0);
        assertEquals(1, started(tabs, ArticleDetailActivity.class).getLongExtra("ARTICLE_ID", 0));

        // The right title bar button of the home tab opens search.
        home.findViewById(R.id.base_titlebar_btn_right).performClick();
        started(tabs, SearchActivity.class);
    }

    @Test
    public void bannerTapAfterAnEmptyGalleryRefreshOpensNothing() {
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        Fragment fragment = tab(tabs, 0);
        EmptyPullToRefreshListView list = fragment.getView().findViewById(R.id.home_listview);
        await(() -> rows(list) == 6 && "黑五数码专场".equals(text(tabs, R.id.home_article_title)));
        // The galleries are emptied only after the first load, so the pager still has pages left
        // from before.
        server.store().db.add("galleries", new JsonArray());
        RequestQueue queue = SelratecApp.getApplication().getRequestQueue();
        int[] done = {0};
        // Counts every finished request on the shared queue. The listener stays registered for the
        // rest of this test.
        queue.addRequestFinishedListener(r -> done[0]++);
        ((PullToRefreshBase.OnRefreshListener2) fragment).onPullDownToRefresh(list);
        // A pull-down sends two requests, the list's first page and the gallery, so two finished
        // requests mean the now-empty gallery has been applied.
        await(() -> done[0] == 2);
        tapBanner((ViewPager) ((ViewGroup) fragment.getView().findViewById(R.id.banner)).getChildAt(0), 0);
        // After the empty refresh, tapping the old page 0 starts nothing.
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void checkInShowsThePointsAndASecondIsRefusedWithItsDate() {
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        View signIn = tab(tabs, 0).getView().findViewById(R.id.base_titlebar_btn_second);
        // Signed out: the gate opens the login screen and nothing is sent.
        signIn.performClick();
        // While signed out, the check-in button goes through the login gate, which starts login
        // for result with request code 1201. No check-in row reaches the store.
        assertEquals(1201, shadowOf(tabs).getNextStartedActivityForResult().requestCode);
        assertEquals(0, server.store().list("checkins").size());

        signIn(0);
        signIn.performClick();
        // The dialog text is null until the dialog exists, so this waits for the check-in
        // response. The points line is the sign_content string formatted with 5, and the server
        // credit reads 125 afterwards.
        await(() -> dialogText(R.id.sign_content) != null);
        assertEquals(tabs.getString(R.string.sign_content, 5), dialogText(R.id.sign_content));
        assertEquals(125, user("xiaoming").get("credit").getAsInt());
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_confirm).performClick();

        // A second check-in on the same day is refused. The dialog switches to the tip title and
        // shows today's date as yyyy-MM-dd, and the credit stays at 125.
        signIn.performClick();
        await(() -> tabs.getString(R.string.string_tip).equals(dialogText(R.id.sign_title)));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), dialogText(R.id.sign_content));
        assertEquals(125, user("xiaoming").get("credit").getAsInt());
    }

    // ---- A4 / A5 detail screens ----

    @Test
    public void dealDetailShowsTheDealAndItsActionsReachTheServer() {
        signIn(0);
        // The deal is chosen by ARTICLE_ID alone; the user saved just above makes the like,
        // dislike and favorite calls signed-in.
        ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent().putExtra("ARTICLE_ID", 1L)).setup().get();
        await(() -> "Kindle Paperwhite 黑五直降".equals(text(a, R.id.article_name)));
        assertTrue(text(a, R.id.article_website).startsWith("天猫 | "));
        assertEquals("到手价 ¥699", text(a, R.id.article_price));
        assertEquals("小编阿明", text(a, R.id.article_username));
        // The body is passed to the web view as data with a base URL, so the test reads the last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf((WebView) a.findViewById(R.id.article_webview)).getLastLoadDataWithBaseURL().data
                .contains("<body><p>Kindle Paperwhite 黑五直降"));
        // The list shows a preview of 5 comments, while the counter shows the deal's full comment
        // count of 7.
        assertEquals(5, ((ListView) a.findViewById(R.id.article_comment_list)).getCount());
        assertEquals("7", text(a, R.id.article_comment));

        // Like moves 12 to 13. Favorite moves 5 to 6 and selects the button, and the store's deal
        // row then holds the same three numbers.
        a.findViewById(R.id.article_like).performClick();
        await(() -> "13".equals(text(a, R.id.article_like)));
        // One grade per user: the second is refused with the server's message.
        a.findViewById(R.id.article_unlike).performClick();
        await(() -> a.getString(R.string.like_err).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(a, R.id.article_unlike));
        a.findViewById(R.id.article_favorite).performClick();
        await(() -> "6".equals(text(a, R.id.article_favorite)));
        JsonObject deal = server.store().list("deals").get(0).getAsJsonObject();
        assertEquals(13, deal.get("agree_count").getAsInt());
        assertEquals(1, deal.get("disagree_count").getAsInt());
        assertEquals(6, deal.get("favorites_count").getAsInt());
        assertTrue(a.findViewById(R.id.article_favorite).isSelected());

        // The comment button hands the deal's id and the type "deal" to the comment screen.
        a.findViewById(R.id.article_comment).performClick();
        Intent comment = started(a, CommentActivity.class);
        assertEquals(1, comment.getLongExtra("ID", 0));
        assertEquals("deal", comment.getStringExtra("TYPE"));
        // Buy leaves the app with an ACTION_VIEW intent carrying the deal's item URL.
        a.findViewById(R.id.article_buy).performClick();
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("https://detail.tmall.com/item.htm?id=100001", buy.getDataString());
    }

    @Test
    public void showDetailShowsTheExperienceAndOpensALinkOnce() {
        signIn(0);
        Intent intent = new Intent().putExtra("REQUEST_URL", "v1/experiences/").putExtra("SHOW_ID", 1L)
                .putExtra("TYPE", "experiences");
        // A show detail needs the request URL and the id; together they pick the experience to
        // load.
        ShowDetailActivity a = Robolectric.buildActivity(ShowDetailActivity.class, intent).setup().get();
        await(() -> "Kindle 使用一个月体验".equals(text(a, R.id.show_detail_name)));
        assertEquals("阅读党的福音", text(a, R.id.show_detail_subtitle));
        assertEquals("lihua", text(a, R.id.show_detail_username));
        assertEquals(1, ((ListView) a.findViewById(R.id.show_detail_list)).getCount());
        // Like goes to 5 and favorite to 2, and both counts are then read back from the store's
        // first experience.
        a.findViewById(R.id.show_detail_like).performClick();
        await(() -> "5".equals(text(a, R.id.show_detail_like)));
        a.findViewById(R.id.show_detail_favorite).performClick();
        await(() -> "2".equals(text(a, R.id.show_detail_favorite)));
        JsonObject exp = server.store().list("experiences").get(0).getAsJsonObject();
        assertEquals(5, exp.get("agree_count").getAsInt());
        assertEquals(2, exp.get("favorites_count").getAsInt());

        a.findViewById(R.id.show_detail_comment).performClick();
        // From an experience, the comment screen is given the singular type "experience".
        assertEquals("experience", started(a, CommentActivity.class).getStringExtra("TYPE"));
        WebView web = a.findViewById(R.id.show_detail_web);
        // A link tapped inside the page is sent to an outside ACTION_VIEW intent. The second
        // getNextStartedActivity returning null shows only one intent was started.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/x");
        assertEquals("https://www.example.com/x", shadowOf(a).getNextStartedActivity().getDataString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---- A6 comments ----

    @Test
    public void commentsPageToTheEndSendOnTopAndReplyFillsThePrefix() {
        signIn(0);
        Intent intent = new Intent().putExtra("NAME", "Kindle").putExtra("ID", 1L).putExtra("TYPE", "deal");
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        EmptyPullToRefreshListView list = a.findViewById(R.id.comment_list);
        // The first page holds 6 comments, newest first.
        await(() -> rows(list) == 6);
        assertEquals("Kindle", text(a, R.id.base_titlebar_title));
        assertEquals("又降了十块", text(rowView(list, 0), R.id.item_list_comment_content));
        pullUp(a, list);
        // The second page adds the one comment left, giving 7; a further pull leaves 7 and
        // switches the list to PULL_FROM_START.
        await(() -> rows(list) == 7);
        pullUp(a, list);
        await(() -> list.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(7, rows(list));

        // An empty text only raises a toast: nothing is sent, so the store still holds 8 comments.
        a.findViewById(R.id.comment_btn).performClick();
        assertEquals(a.getString(R.string.comment_content_null), ShadowToast.getTextOfLatestToast());
        assertEquals(8, server.store().list("comments").size());

        ((EditText) a.findViewById(R.id.comment_edit)).setText("降到 689 了");
        // A sent comment goes on top as floor 8, the store grows to 9, and the edit box is
        // cleared.
        a.findViewById(R.id.comment_btn).performClick();
        await(() -> rows(list) == 8);
        assertEquals("降到 689 了", text(rowView(list, 0), R.id.item_list_comment_content));
        assertEquals(a.getString(R.string.comment_floor, 8), text(rowView(list, 0), R.id.item_list_comment_no));
        assertEquals(9, server.store().list("comments").size());
        assertEquals("", text(a, R.id.comment_edit));

        // Row 1 is now the comment that was on top before, floor 7, so a reply fills the edit box
        // with the floor-7 prefix.
        click(list, 1);
        assertEquals(a.getString(R.string.comment_edit_reply, 7), text(a, R.id.comment_edit));
    }

    @Test
    public void screenListsAskForAFailedPageAgain() {
        // Three unread notices and a device saved only locally. Enough padding is added so each of
        // the four lists below spans exactly 7 rows. Experiences matching the search are 1 plus 6,
        // favorites 2 plus 5, notices 3 plus 4, and comments are already 7.
        signIn(3);
        saveDevice(1, false);
        pad("experiences", 6);
        pad("favorites", 5);
        pad("notices", 4);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("ID", 1L).putExtra("TYPE", "deal")).setup().get();
        HashMap<String, Object> params = new HashMap<>();
        params.put("keyword", "kindle");
        params.put("search_type", "experience");
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, new Intent()
                .putExtra("REQUEST_URL", "v1/search.json?").putExtra("TYPE", "experience").putExtra("PARAMS", params)).setup().get();
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        Activity[] screens = {comments, search, favorites, notices};
        int[] ids = {R.id.comment_list, R.id.search_result_list, R.id.favorite_listview, R.id.notice_listview};
        EmptyPullToRefreshListView[] lists = new EmptyPullToRefreshListView[4];
        for (int i = 0; i < 4; i++) lists[i] = screens[i].findViewById(ids[i]);
        // 24 is four full first pages of 6. Waiting for the unread count to reach 0 also lets the
        // notices screen's mark-read request finish, so it cannot be counted as the failed request
        // later.
        await(() -> rows(lists[0]) + rows(lists[1]) + rows(lists[2]) + rows(lists[3]) == 24
                && PrefStore.loadUser().getUnread_notices_count() == 0);
        // Each list then reaches 7 rows, which is 6 plus the one row of the page its failed pull
        // missed.
        for (int i = 0; i < 4; i++) failedThenGoodPullUp(screens[i], lists[i], 7);
    }

    // ---- A7 search ----

    @Test
    public void searchByTypeAndKeywordAndByCategoryOpensResults() {
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity s = c.get();
        AdapterView<?> grid = s.findViewById(R.id.search_type_grid);
        // The category grid is filled from a response, with 4 entries.
        await(() -> grid.getCount() == 4);
        s.findViewById(R.id.search_tv_type).performClick();
        // The type picker is a popup whose content view is a ListView; item 1 selects the type
        // sent as "experience".
        ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        types.performItemClick(null, 1, 1);
        assertEquals("晒单", text(s, R.id.search_tv_type));
        ((EditText) s.findViewById(R.id.search_edit)).setText("kindle");
        s.findViewById(R.id.search_btn).performClick();
        Intent search = started(s, SearchResultActivity.class);
        assertEquals("experience", search.getStringExtra("TYPE"));
        // Pausing and resuming the screen reloads the history row, which then starts with the
        // keyword just searched.
        c.pause().resume();
        assertEquals("kindle", ((TextView) ((ViewGroup) s.findViewById(R.id.search_history_layout)).getChildAt(0)).getText().toString());

        SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
        EmptyPullToRefreshListView results = r.findViewById(R.id.search_result_list);
        // Only one experience matches, and clicking it opens experience 1 through the experiences
        // URL.
        await(() -> rows(results) == 1);
        assertEquals("Kindle 使用一个月体验", row(results, 0).getName());
        click(results, 0);
        Intent show = started(r, ShowDetailActivity.class);
        assertEquals("v1/experiences/", show.getStringExtra("REQUEST_URL"));
        assertEquals(1, show.getLongExtra("SHOW_ID", 0));

        // Clearing the history removes every child of the history layout.
        s.findViewById(R.id.search_clear).performClick();
        assertEquals(0, ((ViewGroup) s.findViewById(R.id.search_history_layout)).getChildCount());
        // Grid item 0 starts a category search instead of a keyword search. It lists 2 deals, and
        // clicking row 1 opens deal 3.
        grid.performItemClick(null, 0, 0);
        SearchResultActivity cat = Robolectric.buildActivity(SearchResultActivity.class,
                started(s, SearchResultActivity.class)).setup().get();
        EmptyPullToRefreshListView deals = cat.findViewById(R.id.search_result_list);
        await(() -> rows(deals) == 2);
        assertEquals("京东 移动硬盘 2TB 新低", row(deals, 1).getName());
        click(deals, 1);
        assertEquals(3, started(cat, ArticleDetailActivity.class).getLongExtra("ARTICLE_ID", 0));
    }

    // ---- A8 show, discover and push tabs ----

    @Test
    public void showDiscoverAndPushTabsListAndOpenTheirRows() {
        // HOST_TAB picks the tab shown first; here the show tab at index 1.
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class,
                new Intent().putExtra("HOST_TAB", 1)).setup().get();
        EmptyPullToRefreshListView shows = tab(tabs, 1).getView().findViewById(R.id.share_listview);
        // Each tab opens its own kind. Row 1 of the show list opens experience 2, and row 2 of the
        // discovery list opens discovery 3. Row 1 of the push list opens deal 2 on the article
        // screen.
        await(() -> rows(shows) == 3);
        click(shows, 1);
        Intent show = started(tabs, ShowDetailActivity.class);
        assertEquals("v1/experiences/", show.getStringExtra("REQUEST_URL"));
        assertEquals(2, show.getLongExtra("SHOW_ID", 0));

        EmptyPullToRefreshListView discoveries = tab(tabs, 2).getView().findViewById(R.id.discuss_listview);
        await(() -> rows(discoveries) == 3);
        assertEquals("黑五海淘攻略", row(discoveries, 0).getName());
        click(discoveries, 2);
        show = started(tabs, ShowDetailActivity.class);
        assertEquals("v1/discoveries/", show.getStringExtra("REQUEST_URL"));
        assertEquals(3, show.getLongExtra("SHOW_ID", 0));

        EmptyPullToRefreshListView pushed = tab(tabs, 3).getView().findViewById(R.id.push_listview);
        await(() -> rows(pushed) == 2);
        click(pushed, 1);
        assertEquals(2, started(tabs, ArticleDetailActivity.class).getLongExtra("ARTICLE_ID", 0));
    }

    // ---- A9 mine tab ----

    @Test
    public void mineTabShowsTheUserPutsTheBoxesAndLogsOut() {
        // The device is put both in the store and in PrefStore, with an id one past the store's
        // current device count.
        saveDevice(server.store().list("devices").size() + 1, true);
        signIn(150);
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class,
                new Intent().putExtra("HOST_TAB", 4)).setup().get();
        View mine = tab(tabs, 4).getView();
        assertEquals("xiaoming", text(mine, R.id.mine_userName));
        // The saved user has 150 unread notices, and the badge shows them capped at "99".
        assertEquals("99", text(mine, R.id.mine_notification_tv));

        View article = mine.findViewById(R.id.mine_check_article);
        boolean was = PrefStore.isSubscribeArticle();
        article.performClick();
        // The box is unclickable while its subscription request runs, so clickable again means the
        // reply has arrived. The pref, the store's device flag and the checkbox drawable then all
        // show the flipped value.
        await(() -> article.isClickable());
        assertEquals(!was, PrefStore.isSubscribeArticle());
        assertEquals(!was, server.store().list("devices").get(0).getAsJsonObject().get("subscribe_best_price").getAsBoolean());
        assertEquals(!was ? R.drawable.checkbox_on : R.drawable.checkbox_off, bg(article));

        // Opening the notices screen hides the badge at once.
        mine.findViewById(R.id.mine_notification_layout).performClick();
        started(tabs, NoticeActivity.class);
        assertEquals(View.GONE, mine.findViewById(R.id.mine_notification_tv).getVisibility());

        mine.findViewById(R.id.mine_layout_exit).performClick();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The logout happens on the dialog's positive button; idling the main looper runs its
        // queued work before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PrefStore.loadUser());
        // After logout the name field shows the login label, and tapping it starts login for
        // result.
        assertEquals(tabs.getString(R.string.mine_login), text(mine, R.id.mine_userName));
        mine.findViewById(R.id.mine_userName).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void failedSubscriptionRestoresTheBox() {
        // Device 99 is saved only locally, so the server cannot find it and the subscription call
        // fails.
        saveDevice(99, false);
        signIn(0);
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class,
                new Intent().putExtra("HOST_TAB", 4)).setup().get();
        View box = tab(tabs, 4).getView().findViewById(R.id.mine_check_notification);
        boolean was = PrefStore.isSubscribeNotice();
        box.performClick();
        // The box flips before the request is answered. After the failure it goes back to its old
        // drawable, the pref keeps its old value, and an error toast is shown.
        assertEquals(was ? R.drawable.checkbox_off : R.drawable.checkbox_on, bg(box));
        await(() -> box.isClickable());
        assertEquals(tabs.getString(R.string.err), ShadowToast.getTextOfLatestToast());
        assertEquals(was, PrefStore.isSubscribeNotice());
        assertEquals(was ? R.drawable.checkbox_on : R.drawable.checkbox_off, bg(box));
    }

    @Test
    public void subscriptionWithNoDeviceRestoresTheBox() {
        // With no device saved at all, the request is never sent. The box stays clickable, the
        // error toast appears at once, and the drawable is unchanged.
        signIn(0);
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class,
                new Intent().putExtra("HOST_TAB", 4)).setup().get();
        View box = tab(tabs, 4).getView().findViewById(R.id.mine_check_article);
        boolean was = PrefStore.isSubscribeArticle();
        box.performClick();
        assertTrue(box.isClickable());
        assertEquals(tabs.getString(R.string.err), ShadowToast.getTextOfLatestToast());
        assertEquals(was ? R.drawable.checkbox_on : R.drawable.checkbox_off, bg(box));
    }

    // ---- A10 notices and favorites ----

    @Test
    public void noticesAreMarkedReadListedHighlightedAndOpened() {
        saveDevice(1, false);
        signIn(3);
        NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        EmptyPullToRefreshListView list = a.findViewById(R.id.notice_listview);
        // Opening notices marks them read: the count drops to 0 both in PrefStore and on the
        // server's user.
        await(() -> rows(list) == 3 && PrefStore.loadUser().getUnread_notices_count() == 0);
        assertEquals(0, user("xiaoming").get("unread_notices_count").getAsInt());
        CharSequence first = ((TextView) rowView(list, 0).findViewById(R.id.item_notice_name)).getText();
        Spanned spanned = (Spanned) first;
        // The first colour span of row 0 covers the item name, wrapped in dashes.
        ForegroundColorSpan[] spans = spanned.getSpans(0, first.length(), ForegroundColorSpan.class);
        assertEquals("-Kindle Paperwhite-", first.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());

        // Row 0 is tied to deal 1 and opens it; row 2 opens nothing.
        click(list, 0);
        assertEquals(1, started(a, ArticleDetailActivity.class).getLongExtra("ARTICLE_ID", 0));
        click(list, 2);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void favoritesListTheUsersItemsAndOpenThem() {
        signIn(0);
        FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        EmptyPullToRefreshListView list = a.findViewById(R.id.favorite_listview);
        // Favorites mix kinds: row 0 is a deal and row 1 is discovery 1, which opens the show
        // screen.
        await(() -> rows(list) == 2);
        assertEquals("UGG 经典短靴 5 折", row(list, 0).getName());
        click(list, 1);
        Intent show = started(a, ShowDetailActivity.class);
        assertEquals("v1/discoveries/", show.getStringExtra("REQUEST_URL"));
        assertEquals(1, show.getLongExtra("SHOW_ID", 0));
    }

    // ---- password login ----

    @Test
    public void passwordLoginWithNoDeviceClosesTheProgress() {
        // No device is saved, so the login request is not made. The progress dialog is closed
        // again and the screen stays open.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_edit_username)).setText("xiaoming");
        ((EditText) a.findViewById(R.id.login_edit_psw)).setText("secret123");
        a.findViewById(R.id.login_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void passwordLoginSavesTheUserAndReturnsItsId() {
        saveDevice(1, false);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = a.findViewById(R.id.login_edit_username), password = a.findViewById(R.id.login_edit_psw);
        // With both fields empty nothing is sent; the hint check confirms the screen is still in
        // its empty state.
        a.findViewById(R.id.login_btn).performClick();
        assertEquals("用户名", name.getHint().toString());
        assertFalse(a.isFinishing());

        name.setText("xiaoming");
        password.setText("wrong");
        a.findViewById(R.id.login_btn).performClick();
        // A wrong password brings back the server's error text as a toast, and no user is saved.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(PrefStore.loadUser());

        password.setText("secret123");
        a.findViewById(R.id.login_btn).performClick();
        // A good login finishes with RESULT_OK and the user id 1 in USER_ID, and saves the user
        // with its token.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getLongExtra("USER_ID", 0));
        assertEquals("token-xiaoming", PrefStore.loadUser().getAuthorize_token());
    }

    // ---- helpers ----

    /** Adds copies of a collection's first row, so that its list runs onto a second page. */
    private void pad(String kind, int copies) {
        JsonArray l = server.store().list(kind);
        // Each copy is a deep copy, so later edits to one row do not reach the others. The
        // collection must already hold a row, or get(0) throws.
        for (int i = 0; i < copies; i++) l.add(l.get(0).deepCopy());
    }

    /** A pull-up that fails (a closed port), then one that works: it brings the page the first missed. */
    private void failedThenGoodPullUp(Object screen, EmptyPullToRefreshListView list, int rows) {
        RequestQueue queue = SelratecApp.getApplication().getRequestQueue();
        int[] done = {0};
        RequestQueue.RequestFinishedListener<Object> finished = r -> done[0]++;
        queue.addRequestFinishedListener(finished);
        // Requests built after this point go to port 1 on the loopback address, where the
        // connection fails.
        System.setProperty("api.server", "http://127.0.0.1:1");
        pullUp(screen, list);
        // One finished request is the failed pull-up. The listener is then removed so the good
        // pull-up is not counted.
        await(() -> done[0] == 1);
        queue.removeRequestFinishedListener(finished);
        System.setProperty("api.server", server.baseUrl());
        // With the server restored, this pull must fetch the page the failed one missed, bringing
        // the list to the given total.
        pullUp(screen, list);
        await(() -> rows(list) == rows);
    }

    private static Fragment tab(TabMainActivity tabs, int i) {
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(i);
        shadowOf(Looper.getMainLooper()).idle();
        return tabs.getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
    }

    private static ListAdapter items(EmptyPullToRefreshListView list) {
        ListAdapter a = list.getRefreshableView().getAdapter();
        // A list with header or footer views wraps its adapter, so the inner adapter is unwrapped
        // to count and read data rows only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static int rows(EmptyPullToRefreshListView list) {
        return items(list).getCount();
    }

    private static BaseItem row(EmptyPullToRefreshListView list, int i) {
        return (BaseItem) items(list).getItem(i);
    }

    private static View rowView(EmptyPullToRefreshListView list, int i) {
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
        // off screen can still be read.
        return items(list).getView(i, null, list.getRefreshableView());
    }

    private static void click(EmptyPullToRefreshListView list, int i) {
        ListView l = list.getRefreshableView();
        // Item positions on a ListView include its header rows, so the data index is shifted by
        // the header count.
        l.performItemClick(null, l.getHeaderViewsCount() + i, 0);
    }

    /** What a pull from the end delivers: the pull-up call of the listener the screen set. */
    private static void pullUp(Object screen, EmptyPullToRefreshListView list) {
        ((PullToRefreshBase.OnRefreshListener2) screen).onPullUpToRefresh(list);
    }

    private void tapBanner(ViewPager pager, int i) {
        // Jumps without smooth scrolling, then idles so the pager lays out and scrolls to the
        // page.
        pager.setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int c = 0; c < pager.getChildCount(); c++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset;
            // child order need not match page index, so every child is checked.
            if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                pager.getChildAt(c).performClick();
                return;
            }
        }
        fail("no banner page " + i);
    }

    private static Intent started(Activity a, Class<?> screen) {
        // Pops the next started intent and checks which screen it targets. A null here means
        // nothing was started, and the test fails on getComponent.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null while there is no dialog or the view is missing, so await can poll until
        // the dialog appears.
        return d == null || d.findViewById(id) == null ? null : ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int bg(View v) {
        // The resource id the background drawable was created from, used to tell the checkbox_on
        // and checkbox_off images apart.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private JsonObject user(String name) {
        // Looks through the store's users by username and fails with an AssertionError when none
        // matches.
        for (com.google.gson.JsonElement e : server.store().list("users")) {
            if (name.equals(e.getAsJsonObject().get("username").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError(name);
    }

    private static void signIn(int unread) {
        // Always saves user 1 with the same token; only the unread notice count varies between
        // tests.
        User u = new User();
        u.setId(1);
        u.setUsername("xiaoming");
        u.setAuthorize_token("token-xiaoming");
        u.setUnread_notices_count(unread);
        PrefStore.saveUser(u);
    }

    private void saveDevice(long id, boolean onServer) {
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("subscribe_best_price", true);
        d.addProperty("subscribe_notice", true);
        // Both subscription flags start true. With onServer the device is also put in the store,
        // and it is always saved locally after converting the JSON to a Device.
        if (onServer) server.store().list("devices").add(d);
        PrefStore.saveDevice(new Gson().fromJson(d, Device.class));
    }
}
