/*
 * Shows one item's detail, fetched by id, and lets the user share, like, dislike, favorite and
 * comment on it. onCreate reads the request base, type and id from the launching Intent, builds
 * the views and listeners, then loadDetail sends the request. Responses from DataManager all
 * arrive in onResult, which picks a branch by tag: it stores and binds the detail, or updates the
 * like, dislike or favorite counters. The share, grade, favorite and comment buttons do nothing
 * while detail is null. The spinner a share action shows is cleared when control returns through
 * onStart, onNewIntent or onActivityResult.
 */
package com.selratec.app.show;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selratec.app.BaseActivity;
import com.selratec.app.R;
import com.selratec.app.datacenter.DataManager;
import com.selratec.app.home.AdapterComment;
import com.selratec.app.model.BaseDeatil;
import com.selratec.app.model.Comment;
import com.selratec.app.model.ResponseBase;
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
import unnamed.SafeWebViewClient;
import unnamed.StringUtils;

public class ShowDetailActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, DataManager.DataCallback {
	private TextView nameView;
	private TextView subtitleView;
	private TextView usernameView;
	private RoundImageView iconView;
	private BaseWebView webView;
	private NoScrollListView listView;
	private AdapterComment commentAdapter;

	private TextView likeView;
	private TextView unlikeView;
	private TextView favoriteView;
	private TextView commentView;

	private ShareUtil shareUtil;
	private DialogUtil dialogUtil;
	private DataManager dataManager;
	/**
	 * Base path of the detail request, also used as that request's tag so onResult can tell its
	 * response from the grade and favorite responses.
	 */
	private String requestUrl;
	/**
	 * Sent as favorable_type and gradable_type in the favorite and grade requests.
	 */
	private String type;// 类型

	/**
	 * Null until the detail request succeeds; set only in onResult.
	 */
	private BaseDeatil detail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);

		// This activity is passed as the callback, so every response comes back through onResult.
		dataManager = new DataManager(this, this, getClassName());
		requestUrl = getIntent().getStringExtra("REQUEST_URL");
		type = getIntent().getStringExtra("TYPE");
		shareUtil = new ShareUtil(this, savedInstanceState, getIntent());
		dialogUtil = new DialogUtil(this);

		// Views are looked up before the request starts, since bindDetail writes into them when
		// the response arrives.
		setupViews();
		loadDetail();
	}

	private void setupViews() {
		showBackButton();
		setRightButton(R.drawable.btn_share, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs the loaded link, cover, name and subtitle, so the button does
				// nothing before the detail arrives.
				if (detail == null) {
					return;
				}

				dialogUtil.showShareDialog(new DialogUtil.ShareListener() {
					@Override
					public void shareWeChat() {
						if (shareUtil.isWeChatInstalled()) {
							// This spinner stays up until onStart, onNewIntent or onActivityResult
							// dismisses it after the share app returns.
							showLoading(false);
							// Passes 0 here and 1 from shareWeChatTimeline; the other arguments
							// are the same.
							shareUtil.shareWebpageToWeChat(0,
									detail.getArticle_link(), detail.getMedium_cover(),
									detail.getName(), detail.getSubtitle());
						} else {
							StringUtils.showToastResource(ShowDetailActivity.this,
									R.string.share_wechaet_uninstalled);
						}
					}

					@Override
					public void shareWeChatTimeline() {
						if (shareUtil.isWeChatInstalled()) {
							showLoading(false);
							shareUtil.shareWebpageToWeChat(1,
									detail.getArticle_link(), detail.getMedium_cover(),
									detail.getName(), detail.getSubtitle());
						} else {
							StringUtils.showToastResource(ShowDetailActivity.this,
									R.string.share_wechaet_uninstalled);
						}
					}

					@Override
					public void shareQq() {
						if (shareUtil.isQqInstalled()) {
							showLoading(false);
							// Passes 0 here and 1 from shareQzone, with the same link, cover, name
							// and subtitle.
							shareUtil.shareToQq(detail.getArticle_link(), detail.getMedium_cover(),
									detail.getName(), detail.getSubtitle(), 0);
						} else {
							StringUtils.showToastResource(ShowDetailActivity.this,
									R.string.share_qq_uninstalled);
						}
					}

					@Override
					public void shareQzone() {
						if (shareUtil.isQqInstalled()) {
							showLoading(false);
							shareUtil.shareToQq(detail.getArticle_link(), detail.getMedium_cover(),
									detail.getName(), detail.getSubtitle(), 1);
						} else {
							StringUtils.showToastResource(ShowDetailActivity.this,
									R.string.share_qq_uninstalled);
						}
					}

					@Override
					public void shareWeibo() {
						showLoading(false);
						shareUtil.shareToWeibo(detail.getArticle_link(), detail.getName(),
								detail.getSubtitle(), detail.getMedium_cover());
					}
				});
			};
		});

		nameView = (TextView) findViewById(R.id.show_detail_name);
		subtitleView = (TextView) findViewById(R.id.show_detail_subtitle);
		usernameView = (TextView) findViewById(R.id.show_detail_username);
		iconView = (RoundImageView) findViewById(R.id.show_detail_icon);

		webView = (BaseWebView) findViewById(R.id.show_detail_web);
		listView = (NoScrollListView) findViewById(R.id.show_detail_list);
		commentAdapter = new AdapterComment(this);
		listView.setAdapter(commentAdapter);

		likeView = (TextView) findViewById(R.id.show_detail_like);
		unlikeView = (TextView) findViewById(R.id.show_detail_unlike);
		favoriteView = (TextView) findViewById(R.id.show_detail_favorite);
		commentView = (TextView) findViewById(R.id.show_detail_comment);

		// Must follow the findViewById calls, because it attaches listeners to those fields.
		setupListeners();
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// The spinner is dismissed only when registerShareReceiver returns true.
		if(shareUtil.registerShareReceiver()){
			dismissProgress();
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A share result delivered as a new intent is handed to ShareUtil before the share spinner
		// is cleared.
		shareUtil.handleIntent(intent);
		dismissProgress();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareUtil.onActivityResult(requestCode, resultCode, data);
		dismissProgress();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		shareUtil.unregisterShareReceiver();
	}
	
	private void setupListeners() {
		listView.setOnItemClickListener(this);

		likeView.setOnClickListener(this);
		unlikeView.setOnClickListener(this);
		favoriteView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		
		// Every URL the page navigates to goes to LinkRouter; returning true keeps the WebView
		// from loading it itself.
		webView.setWebViewClient(new SafeWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LinkRouter.openLink(ShowDetailActivity.this, url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Any SSL error cancels that load instead of proceeding.
				handler.cancel();
			}
		});
		
	}

	private void loadDetail() {
		showLoading(false);
		// For example, a base of "v1/shows/" and SHOW_ID 42 give "v1/shows/42.json"; a missing
		// SHOW_ID gives "v1/shows/0.json".
		String url = requestUrl
				+ getIntent().getLongExtra("SHOW_ID", 0) + ".json";
		dataManager.requestApiWithTag(url, new TypeToken<BaseDeatil>(){}.getType(), requestUrl);
	}

	@Override
	public void onResult(ResponseBase response, String tag) {
		dismissProgress();
		// The tag picks the branch; a failed detail response leaves detail null and only dismisses
		// the spinner.
		if(requestUrl.equals(tag)){
			if (response.isSuccess()) {
				detail = (BaseDeatil) response.getData();
				bindDetail();
			}
		}else if("v1/grades.json".equals(tag)){
			if(response.isSuccess()){
				// liked holds the value from the last submitGrade call. The label shows the stored
				// count plus one, so 12 becomes 13; the stored count is not changed, so a second
				// success still shows 13.
				if(liked){
					likeView.setSelected(true);
					likeView.setText(String.valueOf(detail.getAgree_count()+1));
				}else{
					unlikeView.setSelected(true);
					unlikeView.setText(String.valueOf(detail.getDisagree_count()+1));
				}
			}else{
				int msg = R.string.err;
				// The empty catch swallows any exception here, such as a null message, so the
				// generic err text is shown. Only a message equal to that fixed server text picks
				// like_err.
				try {
					if(response.getMessage().equals("服务器错误，请重试")){
						msg = R.string.like_err;
					}
				} catch (Exception e) {
				}
				StringUtils.showToastResource(this, msg);
			}
		}else if("v1/favorites.json".equals(tag)){
			if(response.isSuccess()){
				favoriteView.setSelected(true);
				// Shows the stored favorite count plus one without changing it, so 5 is shown as
				// 6.
				favoriteView.setText(String.valueOf(detail.getFavorites_count()+1));
			}else{
				int msg = R.string.err;
				try {
					if(response.getMessage().equals("服务器错误，请重试")){
						msg = R.string.favorite_err;
					}
				} catch (Exception e) {
				}
				StringUtils.showToastResource(this, msg);
			}
		}
	}

	private void bindDetail() {
		// Skips binding when the response arrives after the activity has begun finishing.
		if (detail == null||isFinishing()) {
			return;
		}

		setTitleText(detail.getName());
		nameView.setText(detail.getName());
		subtitleView.setText(detail.getSubtitle());
		usernameView.setText(detail.getAuthor());
		Glide.with(this).load(detail.getAuthor_avatar()).into(iconView);
		// The raw content is loaded first; loadHtmlContent then loads the template-wrapped page
		// over it, and if the asset cannot be read the raw content is loaded again.
		webView.loadHtml(detail.getContent());
		try {
			loadHtmlContent(detail.getContent());
		} catch (IOException e) {
			webView.loadHtml(detail.getContent());
		}
		// Fills the comment list from the comments embedded in the detail response.
		commentAdapter.setItems(detail.getComments());
		likeView.setText(String.valueOf(detail.getAgree_count()));
		unlikeView.setText(String.valueOf(detail.getDisagree_count()));
		favoriteView.setText(String.valueOf(detail.getFavorites_count()));
		commentView.setText(String.valueOf(detail.getComments_count()));
	}

	/**
	 * Reads assets/show.html and places the content into it. readLine drops line terminators, so
	 * the template's lines are joined without newlines.
	 */
	private void loadHtmlContent(String content) throws IOException {
		StringBuilder builder = new StringBuilder();
		InputStream is = getAssets().open("show.html");
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		// String.replace is literal, not a regular expression, and replaces every "${content}" in
		// the template.
		String html = builder.toString().replace("${content}", content);
		webView.loadHtml(html);
		reader.close();
	}
	
	/**
	 * Callers check that detail is loaded; the response comes back to the v1/favorites.json branch
	 * of onResult.
	 */
	private void favorite(){
		Map<String, Object> params = new HashMap<>();
		params.put("favorable_type", type);
		params.put("favorable_id", String.valueOf(detail.getId()));
		dataManager.requestWithParams("v1/favorites.json", params, new TypeToken<Object>(){}.getType());
	}
	
	
	
	/**
	 * Set by submitGrade and read in onResult to decide whether the like or the dislike counter is
	 * updated.
	 */
	private boolean liked;
	private void submitGrade(boolean like){
		//点赞or踩
		liked = like;
		Map<String, Object> params = new HashMap<>();
		params.put("gradable_type", type);
		params.put("gradable_id", String.valueOf(detail.getId()));
		// "up" for a like, "down" for a dislike.
		params.put("grade_type", liked?"up":"down");
		dataManager.requestWithParams("v1/grades.json", params, new TypeToken<Object>(){}.getType());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_detail_like:
			// The && short-circuits, so requireLogin runs only once detail is loaded; the same
			// order holds for dislike and favorite.
			if(detail != null && !requireLogin()){
				submitGrade(true);
			}
			break;
		case R.id.show_detail_unlike:
			if(detail != null && !requireLogin()){
				submitGrade(false);
			}

			break;
		case R.id.show_detail_favorite:
			if(detail != null && !requireLogin()){
				favorite();
			}

			break;
		case R.id.show_detail_comment:
			// Here requireLogin runs first, so it is called even when detail is still null.
			if (!requireLogin()&&detail != null) {
				LinkRouter.openComment(this, detail.getName(), detail.getId(),
						detail.getType());
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Login is checked before the tapped comment is read. The comment screen opens for this
		// item using the tapped comment's commentable_type instead of detail.getType().
		if (requireLogin()) {
			return;
		}

		Comment comment = (Comment) parent.getItemAtPosition(position);
		if (comment != null) {
			LinkRouter
					.openComment(this, detail.getName(), detail.getId(),
							comment.getCommentable_type());
		}
	}





}
