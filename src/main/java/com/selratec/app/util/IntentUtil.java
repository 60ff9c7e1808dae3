/*
 * Builds explicit intents for detail, comment, web and main-tab screens and starts them from the
 * given context. Each method attaches its arguments as extras under fixed string keys. The
 * receiving activity has to read those same keys, and the ids must be read as long extras. Only
 * the main-tab method sets intent flags.
 */
package com.selratec.app.util;

import android.content.Context;
import android.content.Intent;

import com.selratec.app.TabMainActivity;
import com.lanlelio.android.sixcity.ui.commen.WebActivity;
import com.selratec.app.home.ArticleDetailActivity;
import com.selratec.app.home.CommentActivity;
import com.selratec.app.show.ShowDetailActivity;

/**
 * Intent starting
 */
public class IntentUtil {

    /**
     * NAME, ID and TYPE travel as a String, a long and a String. The id is stored as long, so
     * reading it as an int extra would not find it.
     */
    public static void intentComment(Context context, String name, long id, String type) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("NAME", name);
        intent.putExtra("ID", id);
        intent.putExtra("TYPE", type);
        context.startActivity(intent);
    }

    public static void intentWeb(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("WEB_URL", url);
        context.startActivity(intent);
    }

    /**
     * The id goes under SHOW_ID, not ID as in intentComment, so each target screen has its own key
     * names.
     */
    public static void intentShowDetail(Context context, String requestUrl, long id, String type) {
        Intent intent = new Intent(context, ShowDetailActivity.class);
        intent.putExtra("SHOW_ID", id);
        intent.putExtra("REQUEST_URL", requestUrl);
        intent.putExtra("TYPE", type);
        context.startActivity(intent);
    }

    /**
     * Only the article id is passed. The detail screen receives no other data through the intent.
     */
    public static void intentArticleDetail(Context context, long id) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("ARTICLE_ID", id);
        context.startActivity(intent);
    }

    /**
     * CLEAR_TOP closes any activities above an existing TabMainActivity in the task instead of
     * stacking another one. The HOST_TAB extra travels with the intent.
     */
    public static void showTabActivityDefault(Context ctx, int hostTab) {
        Intent intent = new Intent(ctx, TabMainActivity.class);
        intent.putExtra("HOST_TAB", hostTab);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

}
