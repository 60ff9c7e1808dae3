/*
 * Opens a web address from the intent in a WebView and titles the screen from the intent, or from
 * the page when the intent has no title. After each page finishes loading it can run script passed
 * in the intent, and it hands downloads to another app through a view intent.
 */
package com.lanlelio.android.sixcity.ui.commen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lanlelio.android.sixcity.BaseActivity;

import com.selratec.app.R;
import unnamed.SafeWebViewClient;

public class WebActivity extends BaseActivity {

	private String pageTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		final WebView webView = (WebView) findViewById(R.id.base_webview);
		pageTitle = getIntent().getStringExtra("WEB_TITLE");
		// An empty or missing title shows as an empty string until the page's own title arrives in
		// onReceivedTitle.
		setTitleText(TextUtils.isEmpty(pageTitle) ? "" : pageTitle);
		webView.setDownloadListener(new DownloadIntentListener());
		webView.loadUrl(getIntent().getStringExtra("WEB_URL"));
		setBackButton();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Use the page title when no title was passed in
				if (TextUtils.isEmpty(pageTitle)) {
					setTitleText(title);
				}
			}
		});
		webView.setWebViewClient(new SafeWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The same WEB_JS script runs after every finished page, including pages reached
				// through links, and not only after the first one.
				String js = getIntent().getStringExtra("WEB_JS");
				if (!TextUtils.isEmpty(js)) {
					webView.loadUrl("javascript:" + js);
				}
			}
		});
	}

	// Hands downloads over to an external app
	class DownloadIntentListener implements DownloadListener {
		private DownloadIntentListener() {
		}

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength) {
			// The download address goes out as an ACTION_VIEW intent, so whichever app handles
			// that URI carries out the download.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
