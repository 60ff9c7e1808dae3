/*
 * A WebView that configures itself in both constructors: JavaScript, DOM storage and databases are
 * on, pages load without the cache, zoom works by gesture with the on-screen controls hidden, and
 * content fits the viewport width. loadHtml renders an HTML string as UTF-8 text/html.
 */
package com.lanlelio.android.sixcity.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import unnamed.SafeWebViewClient;

public class BaseWebView extends WebView {
    public BaseWebView(Context context) {
        super(context);
        initSettings();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setBuiltInZoomControls(true);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//这句不加载缓存
        settings.setDomStorageEnabled(true);

        settings.setDefaultTextEncodingName("UTF-8");

        // This value is replaced a few lines below by the SDK-dependent choice, so the later call
        // decides which layout algorithm applies.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setDatabaseEnabled(true);

        // Every instance installs a SafeWebViewClient in place of the default client.
        this.setWebViewClient(new SafeWebViewClient());

        // TEXT_AUTOSIZING exists from KitKat (API 19) onward, so older devices get NORMAL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
    }

    /** Shows an HTML string, such as a detail page's content. */
    public void loadHtml(String html) {
        // With a null base URL, relative paths inside the HTML have no site to resolve against.
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
