/*
 * A ProgressWebView that takes touch events for itself while its horizontal scroll offset lies
 * within the content range, and that can drive an external ProgressBar from page-load progress.
 */
package com.lanlelio.android.sixcity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class GeneralWebView extends ProgressWebView {
    private Context context;

    public GeneralWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GeneralWebView(Context context) {
        super(context, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the offset is outside the range 0 to range the event is left to the children;
        // inside it the view takes focus and intercepts, e.g. scrollX 0 with a range of 1080 is
        // intercepted.
        if (getScrollX() < 0) {
            return false;
        }

        if (getScrollX() >= computeHorizontalScrollRange()) {
            return false;
        }
        requestFocus();
        return true;
    }

    public void setProgress(final ProgressBar bar) {
        setWebChromeClient(new ProgressChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The ProgressChromeClient behaviour runs first; then the value is mirrored on the
                // bar, which is hidden once progress reaches 100.
                super.onProgressChanged(view, newProgress);
                bar.setProgress(newProgress);
                if (newProgress == 100) {
                    bar.setVisibility(GONE);
                }
            }
        });
    }
}
