/*
 * Shows a shopping web page in a WebView with back, forward, cart and buy controls and a badge
 * that shows the cart size. onCreate reads the product address and the user id from the intent,
 * sets up the views and listeners, and then asks DataManager for the cart count. The reply arrives
 * in onResult, which stores it in the shared CartState and redraws the badge. A user id of 0
 * stands for no user: the cart button then prompts a login, and the id is picked up later from
 * preferences in onResume or from the buy screen's result.
 */
package com.lanlelio.android.sixcity.ui.commen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.widget.GeneralWebView;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityLauncher;
import com.selratec.app.R;
import unnamed.SafeWebViewClient;
import unnamed.CartState;
import unnamed.CartUtils;
import unnamed.DialogManager;
import unnamed.Logger;
import unnamed.PreferenceHelper;

public class ShoppingWebActivity extends BaseActivity implements DialogManager.WebDialogListener,
		OnClickListener, DataManager.DataCallback {

	private WebView webView = null;
	private ImageView backButton, forwardButton, cartButton;
	private TextView buyButton, cartCountView;

	private DataManager dataManager;
	private DialogManager menuDialog;

	private String productUrl;
	private long userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setLayout(R.layout.activity_shopping, false);
		dataManager = new DataManager(this, this, getSimpleName());
		menuDialog = new DialogManager(this);

		// When the extra is missing the id is 0, and that also clears the shared cart count and
		// the stored user id.
		userId = getIntent().getLongExtra("USER_ID", 0l);
		if (userId == 0) {
			CartState.cartCount = 0;
			PreferenceHelper.setUserId(this, 0L);
		}
		// loadProductUrl has to run before bindClickListeners, because initViews inside it is what
		// finds the buttons, and in the other order the listeners would be set on null fields.
		loadProductUrl();
		bindClickListeners();
		loadCartCount();
	}

	/**
	 * Called after each history update and each finished page so that the arrow buttons follow the
	 * WebView's own back and forward state.
	 */
	protected void updateNavigationButtons() {
		if (webView.canGoBack()) {
			backButton.setEnabled(true);
		} else {
			backButton.setEnabled(false);
		}

		if (webView.canGoForward()) {
			forwardButton.setEnabled(true);
		} else {
			forwardButton.setEnabled(false);
		}
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		cartButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
	}

	private void loadProductUrl() {
		productUrl = getIntent().getStringExtra("PRODUCT_URL");
		initViews();

		// CAN_BUY defaults to true, so the buy button is hidden only when a caller passes false.
		boolean canBuy = getIntent().getBooleanExtra("CAN_BUY", true);
		if (!canBuy) {
			buyButton.setVisibility(View.GONE);
		}
		loadProductPage(productUrl);
	}

	public void initViews() {
		setBackButton();
		showRightButtonIcon(R.drawable.btn_more, new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.showWebMenuDialog(webView.getUrl(), ShoppingWebActivity.this);
			}
		});
		webView = ((GeneralWebView) findViewById(R.id.url_webview));
		backButton = (ImageView) findViewById(R.id.product_web_back);
		backButton.setEnabled(false);
		forwardButton = (ImageView) findViewById(R.id.product_web_forward);
		forwardButton.setEnabled(false);
		cartButton = (ImageView) findViewById(R.id.product_detail_cart);
		buyButton = (TextView) findViewById(R.id.product_detail_buy);
		cartCountView = (TextView) findViewById(R.id.tv_product_count);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Preferences are read again only while no id is known, so an id stored by a login
		// elsewhere is used on return. The badge is then redrawn from CartState without a new
		// fetch.
		if (userId == 0) {
			userId = PreferenceHelper.getUserId(this);
		}
		refreshCartBadge();
	}

	private void loadProductPage(String url) {
		webView.setWebViewClient(new SafeWebViewClient() {

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				updateNavigationButtons();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Web addresses load inside this same WebView, and any other scheme returns false
				// and is left to the WebView's default handling.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					webView.loadUrl(url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				updateNavigationButtons();
			}

		});
		webView.loadUrl(url);
	}

	private void loadCartCount() {
		if (userId != 0) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("UserId", userId);
			dataManager.fetch("cart/count", params, new TypeToken<ResponseBase<Integer, Object>>() {
			}.getType());
		}
	}

	/**
	 * For example, a count of 0 or less hides the badge, 5 shows "5", and 150 shows the limit
	 * string instead of the number.
	 */
	private void refreshCartBadge() {
		cartCountView.setText(String.valueOf(CartState.cartCount));
		cartCountView.setVisibility(View.VISIBLE);
		if (CartState.cartCount <= 0) {
			cartCountView.setVisibility(View.GONE);
		} else if (CartState.cartCount > 99) {
			cartCountView.setText(R.string.sixcity_cart_num_limit);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks through the page history first and leaves the activity only when the
		// WebView has nothing left to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void finish() {
		// Detach the web view and other views before the activity goes away
		((ViewGroup) getWindow().getDecorView()).removeAllViews();
		super.finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.product_web_back) {
			Logger.logDebug("加载url===", webView.getUrl());
			if (webView.canGoBack()) {
				webView.goBack();
			}
		} else if (id == R.id.product_web_forward) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		} else if (id == R.id.product_detail_cart) {
			if (userId == 0) {
				CartUtils.promptLogin(this);
			} else {
				ActivityLauncher.startShoppingCart(this, userId);
			}
		} else if (id == R.id.product_detail_buy) {
			// Request code 2001 ties this launch to onActivityResult, which reads the user id that
			// the product screen returns and fetches the count again.
			ActivityLauncher.startProductWithRequestCode(this, null, webView.getUrl(),
					1, userId, 2001);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2001
				&& resultCode == Activity.RESULT_OK && data != null) {
			// A missing extra gives 0, and in that case loadCartCount makes no request.
			userId = data.getLongExtra("USER_ID", 0l);
			loadCartCount();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(ResponseBase responseBase, String key) {
		// The key matches the one used in loadCartCount, and the data is cast to Integer to match
		// the TypeToken sent with that request.
		if ("cart/count".equals(key) && responseBase.isSuccess()) {
			CartState.cartCount = (Integer) responseBase.getData();
			refreshCartBadge();
		}
	}

	// Injects the translation script into the current page
	@Override
	public void onTranslateClick() {
		webView.loadUrl("javascript:(function(){"
				+ "var s = document.createElement('script'); "
				+ "s.type = 'text/javascript'; "
				+ "s.src = 'https://api.shop.example/trans/Translate.js'; "
				+ "document.body.insertBefore(s, document.body.firstChild);})()");
	}

	@Override
	public void onReloadClick() {
		webView.reload();
	}
}
