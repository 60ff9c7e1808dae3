/*
 * A web view with a thin horizontal progress bar laid over it, fed by its own WebChromeClient.
 * Each progress update shows the bar and sets its value, and the bar hides at 100. The bar is a
 * child placed at absolute coordinates, so every scroll moves it to the current scroll offset.
 * This keeps it pinned to the top of the visible area.
 */
package com.selratec.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.lanlelio.android.sixcity.widget.BaseWebView;
import com.selratec.app.R;

public class ProgressWebView extends BaseWebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressBar();
    }

    public ProgressWebView(Context context) {
        super(context, null);
        initProgressBar();
    }

    private void initProgressBar() {
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // Full width, 3 px tall, at 0,0. The cast in onScrollChanged depends on these being
        // AbsoluteLayout params.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0));
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable));
        addView(progressBar);
        // Installing another WebChromeClient later would replace this one, and the bar would stop
        // updating.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                updateProgress(newProgress);
            }
        });
    }

    public void updateProgress(int progress) {
        // The value 100 hides the bar. A later lower value, such as 10 when a new page starts,
        // shows it again.
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Moving the bar to the scroll offset (l, t) keeps it at the top of what is on screen.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
