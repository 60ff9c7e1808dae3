/*
 * A pull-to-refresh list that shows one shared inflated view as its empty view, in either a
 * network-error mode or an empty-content mode. Both modes rewrite the same text view's text,
 * colour, icon and enabled state, and set retryEnabled. A tap on the view therefore reaches the
 * error listener only in error mode. Each mode takes effect only while the inner list holds at
 * most the given number of child views, and each resets the mode to pull-from-start.
 */
package com.selratec.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selratec.app.R;

/**
 * 带刷新失败，或者显示空的内容
 */
public class EmptyPullToRefreshListView extends PullToRefreshListView {

    private View errorView;
    private TextView errorTextView;
    private OnErrorClickListener errorClickListener;
    /**
     * Error mode sets this to true and empty mode sets it to false. Only the error view's click
     * handler reads it.
     */
    private boolean retryEnabled = true;

    public EmptyPullToRefreshListView(Context context) {
        super(context);
        // A transparent selector removes the pressed highlight on rows.
        getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        initErrorView();
    }

    public EmptyPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        initErrorView();
    }

    public void setErrorClickListenr(OnErrorClickListener l) {
        errorClickListener = l;
    }

    /**
     * Hands the listener straight to the inner ListView.
     */
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
        getRefreshableView().setOnItemLongClickListener(l);
    }

    @SuppressLint("InflateParams")
    private void initErrorView() {
        // The view is inflated without a parent, so it takes its layout from wherever setEmptyView
        // places it.
        errorView = LayoutInflater.from(getContext()).inflate(R.layout.layout_request_err, null);
        errorTextView = (TextView) errorView.findViewById(R.id.tv_request_err);

        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener fires only in error mode, and only once a listener has been set.
                if (retryEnabled && errorClickListener != null) {
                    errorClickListener.onErrorClick();
                }
            }
        });
    }

    public void showNetworkError() {
        // The error shows only while the inner list has two or fewer child views. With three or
        // more, the call does nothing.
        setErrorView(2);
    }

    public void setErrorView(int childCount) {
        if (errorView != null && getRefreshableView().getChildCount() <= childCount) {
            retryEnabled = true;
            errorTextView.setTextColor(Color.parseColor("#828282"));
            errorTextView.setText(R.string.string_Network_error);
            // Error mode puts the refresh icon above the text. Empty mode clears it again, because
            // both modes share this view.
            errorTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_refresh, 0, 0);
            errorTextView.setEnabled(true);
            errorTextView.setVisibility(View.VISIBLE);
            setEmptyView(errorView);
            // Only pulling down from the start stays enabled.
            setMode(Mode.PULL_FROM_START);
        }
    }

    public void showEmptyView() {
        setNullView(2);
    }

    public void setNullView(int childCount) {
        if (errorView != null && (getRefreshableView().getChildCount() <= childCount)) {
            // Retry is turned off so tapping the empty message does nothing.
            retryEnabled = false;
            errorTextView.setText(R.string.string_not_null);
            errorTextView.setTextColor(Color.parseColor("#333333"));
            errorTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            errorTextView.setEnabled(false);
            errorTextView.setVisibility(View.VISIBLE);
            setEmptyView(errorView);
            setMode(Mode.PULL_FROM_START);
        }
    }

    public interface OnErrorClickListener {
        void onErrorClick();
    }

}
