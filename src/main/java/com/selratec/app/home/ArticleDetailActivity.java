/*
 * Shows one article whose id comes from the ARTICLE_ID extra. onCreate creates a DataManager with
 * this activity as the callback, sets up the views, then requests the article. Every server reply
 * arrives in onResult, which tells them apart by the url or tag string given with the request. A
 * loaded article fills the header, the WebView (through the show.html template) and the comment
 * list. Vote and favorite replies update the counters. ShareUtil follows the lifecycle: it
 * registers in onStart and unregisters in onDestroy, and results are forwarded from onNewIntent
 * and onActivityResult, each of which closes the loading dialog shown before sharing.
 */
package com.selratec.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selratec.app.BaseActivity;
import com.selratec.app.R;
import com.selratec.app.datacenter.DataManager;
import com.selratec.app.model.BaseDeatil;
import com.selratec.app.model.Comment;
import com.selratec.app.model.ResponseBase;
import com.selratec.app.model.User;
import com.selratec.app.util.DialogUtil;
import com.selratec.app.util.share.ShareUtil;
import com.lanlelio.android.sixcity.widget.BaseWebView;
import com.lanlelio.android.sixcity.widget.NoScrollListView;
import com.selratec.app.widget.RoundImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.Glide;
import unnamed.LinkRouter;
import unnamed.PrefStore;

import unnamed.StringUtils;
import unnamed.TimeUtils;

public class ArticleDetailActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, DataManager.DataCallback {
    private TextView websiteView, nameView, priceView, usernameView;
    private RoundImageView iconView;
    private BaseWebView webView;
    private NoScrollListView commentList;
    private AdapterComment commentAdapter;
    private TextView likeView, unlikeView, favoriteView, commentView, buyView;

    /**
     * Null until the "v1/deals/" request succeeds; sharing, buying, commenting, voting and
     * favoriting all check it first.
     */
    private BaseDeatil detail;
    private DataManager dataManager;
    private User user;
    /**
     * Remembers which vote was last sent so onResult knows whether to update the like or the
     * unlike counter.
     */
    private boolean liked;
    private ShareUtil shareUtil;
    private DialogUtil dialogUtil;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views; replies come back to this activity's onResult.
        dataManager = new DataManager(this, this, getClassName());
        setContentView(R.layout.activity_article_detail);
        shareUtil = new ShareUtil(this, savedInstanceState, getIntent());
        dialogUtil = new DialogUtil(this);
        initViews();
        // Runs after initViews because the reply writes into the views found there.
        loadArticle();
    }

    // 初始化视图
    private void initViews() {
        showBackButton();
        setRightButton(R.drawable.btn_share, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing does nothing until the article has loaded, since every share needs its
                // link, cover and title.
                if (detail == null) return;

                dialogUtil.showShareDialog(new DialogUtil.ShareListener() {

                    @Override
                    public void shareWeChat() {
                        if (shareUtil.isWeChatInstalled()) {
                            // The loading dialog stays up until the share returns through onStart,
                            // onNewIntent or onActivityResult, each of which dismisses it.
                            showLoading(false);
                            // 0: 分享给微信好友
                            shareUtil.shareWebpageToWeChat(
                                    0,
                                    detail.getArticle_link(),
                                    detail.getMedium_cover(),
                                    detail.getName(),
                                    detail.getSubtitle());
                        } else {
                            // 微信未安装提示
                            StringUtils.showToastResource(ArticleDetailActivity.this, R.string.share_wechaet_uninstalled);
                        }
                    }

                    @Override
                    public void shareWeChatTimeline() {
                        if (shareUtil.isWeChatInstalled()) {
                            showLoading(false);
                            // 1: 分享到朋友圈
                            shareUtil.shareWebpageToWeChat(
                                    1,
                                    detail.getArticle_link(),
                                    detail.getMedium_cover(),
                                    detail.getName(),
                                    detail.getSubtitle());
                        } else {
                            // 微信未安装提示
                            StringUtils.showToastResource(ArticleDetailActivity.this, R.string.share_wechaet_uninstalled);
                        }
                    }

                    @Override
                    public void shareQq() {
                        if (shareUtil.isQqInstalled()) {
                            showLoading(false);
                            // The final argument (0 here, 1 in shareQzone) is the only difference
                            // between the two QQ paths.
                            shareUtil.shareToQq(
                                    detail.getArticle_link(),
                                    detail.getMedium_cover(),
                                    detail.getName(),
                                    detail.getSubtitle(),
                                    0);
                        } else {
                            // QQ未安装提示
                            StringUtils.showToastResource(ArticleDetailActivity.this, R.string.share_qq_uninstalled);
                        }
                    }

                    @Override
                    public void shareQzone() {
                        if (shareUtil.isQqInstalled()) {
                            showLoading(false);
                            shareUtil.shareToQq(
                                    detail.getArticle_link(),
                                    detail.getMedium_cover(),
                                    detail.getName(),
                                    detail.getSubtitle(),
                                    1);
                        } else {
                            // QQ未安装提示
                            StringUtils.showToastResource(ArticleDetailActivity.this, R.string.share_qq_uninstalled);
                        }
                    }

                    @Override
                    public void shareWeibo() {
                        // No install check is made here, and the cover is passed last rather than
                        // second.
                        showLoading(false);
                        shareUtil.shareToWeibo(
                                detail.getArticle_link(),
                                detail.getName(),
                                detail.getSubtitle(),
                                detail.getMedium_cover());
                    }
                });
            }
        });
        websiteView = (TextView) findViewById(R.id.article_website);
        nameView = (TextView) findViewById(R.id.article_name);
        priceView = (TextView) findViewById(R.id.article_price);
        usernameView = (TextView) findViewById(R.id.article_username);
        iconView = (RoundImageView) findViewById(R.id.article_icon);
        webView = (BaseWebView) findViewById(R.id.article_webview);
        commentList = (NoScrollListView) findViewById(R.id.article_comment_list);
        commentAdapter = new AdapterComment(this);
        commentList.setAdapter(commentAdapter);
        likeView = (TextView) findViewById(R.id.article_like);
        unlikeView = (TextView) findViewById(R.id.article_unlike);
        favoriteView = (TextView) findViewById(R.id.article_favorite);
        commentView = (TextView) findViewById(R.id.article_comment);
        buyView = (TextView) findViewById(R.id.article_buy);

        bindListeners();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The share progress is dismissed only when registerShareReceiver returns true.
        if (shareUtil.registerShareReceiver()) {
            dismissProgress();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A share can report back through a new intent to this activity; the intent goes to
        // ShareUtil and the loading dialog is closed.
        shareUtil.handleIntent(intent);
        dismissProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other share results come back as activity results and are handled the same way.
        shareUtil.onActivityResult(requestCode, resultCode, data);
        dismissProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart.
        shareUtil.unregisterShareReceiver();
    }

    // 绑定监听事件
    private void bindListeners() {
        commentList.setOnItemClickListener(this);
        likeView.setOnClickListener(this);
        unlikeView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        buyView.setOnClickListener(this);
        webView.setWebViewClient(new WebViewClient() {

            // Every link tapped inside the article is handed to LinkRouter; returning true keeps
            // the WebView from navigating itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LinkRouter.openLink(ArticleDetailActivity.this, url);
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so a login made on another screen is picked up.
        user = PrefStore.loadUser();
    }

    // 加载文章
    private void loadArticle() {
        showLoading(false);
        // A missing extra gives id 0, which requests "v1/deals/0.json".
        long id = getIntent().getLongExtra("ARTICLE_ID", 0);
        // onResult receives the tag "v1/deals/" rather than the full path, so one branch matches
        // every article id.
        dataManager.requestApiWithTag("v1/deals/" + id + ".json",
                new TypeToken<BaseDeatil>() {}.getType(), "v1/deals/");
    }

    // 收藏文章
    private void favorite() {
        Map<String, Object> params = new HashMap<>();
        params.put("favorable_type", "deal");
        // The id is sent as a string with type "deal"; the reply is routed by the path
        // "v1/favorites.json".
        params.put("favorable_id", String.valueOf(detail.getId()));
        dataManager.requestWithParams("v1/favorites.json", params, new TypeToken<Object>() {}.getType());
    }

    // 赞/不赞文章
    private void vote(boolean like) {
        // Set before the request so the reply can be matched to this vote.
        this.liked = like;
        Map<String, Object> params = new HashMap<>();
        params.put("gradable_type", "deal");
        params.put("gradable_id", String.valueOf(detail.getId()));
        params.put("grade_type", like ? "up" : "down");
        dataManager.requestWithParams("v1/grades.json", params, new TypeToken<Object>() {}.getType());
    }
    @Override
    public void onResult(ResponseBase result, String url) {
        // Dismissed for every reply, whichever request it answers.
        dismissProgress();
        if ("v1/deals/".equals(url)) {
            if (result.isSuccess()) {
                detail = (BaseDeatil) result.getData();
                showDetail();
            }
        } else if ("v1/grades.json".equals(url)) {
            if (result.isSuccess()) {
                // Shows the loaded count plus one, e.g. agree_count 12 shows 13. detail is not
                // changed, so the figure is always the loaded count plus one.
                if (liked) {
                    likeView.setSelected(true);
                    likeView.setText(String.valueOf(detail.getAgree_count() + 1));
                } else {
                    unlikeView.setSelected(true);
                    unlikeView.setText(String.valueOf(detail.getDisagree_count() + 1));
                }
            } else {
                // The general error applies unless the server message exactly matches the fixed
                // text. The catch covers a null message, where equals would throw.
                int message = R.string.err;
                try {
                    if (result.getMessage().equals("服务器错误，请重试")) {
                        message = R.string.like_err;
                    }
                } catch (Exception e) {

                }
                StringUtils.showToastResource(this, message);
            }
        } else if ("v1/favorites.json".equals(url)) {
            if (result.isSuccess()) {
                favoriteView.setSelected(true);
                favoriteView.setText(String.valueOf(detail.getFavorites_count() + 1));
            } else {
                // Same message choice as for votes, with favorite_err as the specific text.
                int message = R.string.err;
                try {
                    if (result.getMessage().equals("服务器错误，请重试")) {
                        message = R.string.favorite_err;
                    }
                } catch (Exception e) {

                }
                StringUtils.showToastResource(this, message);
            }
        }
    }
    // 显示文章详情
    private void showDetail() {
        // Guards against a reply that arrives after the activity has started finishing.
        if (detail == null || isFinishing()) return;
        setTitleText(detail.getName());
        websiteView.setText(detail.getMerchant_name() + " | "
                            + TimeUtils.timeAgo(this, detail.getPublished_at()));
        nameView.setText(detail.getName());
        priceView.setText(detail.getSubtitle());
        usernameView.setText(detail.getAuthor());
        Glide.with(this).load(detail.getAuthor_avatar()).into(iconView);
        // The raw content is loaded first, then renderContent loads it again wrapped in the
        // template. If the asset cannot be read, the raw content is loaded once more.
        webView.loadHtml(detail.getContent());

        try {
            renderContent(detail.getContent());
        } catch (IOException e) {
            webView.loadHtml(detail.getContent());
        }

        // Replaces the adapter's list with the comments that came with the article.
        commentAdapter.setItems(detail.getComments());
        likeView.setText(String.valueOf(detail.getAgree_count()));
        unlikeView.setText(String.valueOf(detail.getDisagree_count()));
        favoriteView.setText(String.valueOf(detail.getFavorites_count()));
        commentView.setText(String.valueOf(detail.getComments_count()));
    }
    
    /**
     * 填充WebView的数据
     */
    private void renderContent(String content) throws IOException {
        // Reads the whole show.html asset as UTF-8. readLine drops line breaks, so the template
        // lines are joined with no separator.
        StringBuilder data = new StringBuilder();
        InputStream in = getAssets().open("show.html");
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line = null;
        while((line = br.readLine()) != null) {
            data.append(line);
        }
        // String.replace swaps every "${content}" occurrence in the template for the article HTML.
        String contentData = data.toString().replace("${content}", content);
        webView.loadHtml(contentData);
        br.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items open only when requireLogin() returns false.
        if (! requireLogin()) {
            Comment comment = (Comment) parent.getItemAtPosition(position);
            if (comment != null) {
                // Opens the comment screen for this article, using the type of the tapped comment.
                LinkRouter.openComment(this, detail.getName(), detail.getId(), comment.getCommentable_type());
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Buying needs a loaded article but no login.
            case R.id.article_buy:
                if (detail != null) {
                    LinkRouter.openLink(this, detail.getPurchase_link());
                }
                break;
    
            case R.id.article_comment:
                // Here the login check runs before the detail check, unlike the three cases below.
                if (! requireLogin() && detail != null) {
                    LinkRouter.openComment(this, detail.getName(), detail.getId(), detail.getType());
                }
                break;
    
            case R.id.article_favorite:
                // requireLogin is evaluated only after detail is known to be non-null.
                if (detail != null && ! requireLogin()) {
                    favorite();
                }
                break;
    
            case R.id.article_like:
                if (detail != null && ! requireLogin()) {
                    vote(true);
                }
                break;
    
            case R.id.article_unlike:
                if (detail != null && ! requireLogin()) {
                    vote(false);
                }
                break;
        }
    }

}
