/*
 * A pull-to-refresh expandable list that shows one shared placeholder view in two states: a
 * network-error prompt with a refresh icon that forwards taps to an OnErrorClickListener, and a
 * plain empty-data message that ignores taps. Both states reuse the same inflated view and
 * TextView and differ only in text, color, icon and enabled flag, while isErrorState decides
 * whether a tap is forwarded. Each state setter first checks how many children the inner list has
 * and does nothing when there are more than the given count.
 */
package com.lanlelio.android.sixcity.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import com.selratec.app.R;

public class EmptyPullToRefreshExpandableListView extends PullToRefreshExpandableListView {
    private View errorView;
    private TextView errorTextView;
    private OnErrorClickListener errorClickListener;


    public EmptyPullToRefreshExpandableListView(Context context) {
        super(context);
        // A transparent selector hides the pressed highlight on the rows.
        getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        initErrorView();
    }

    public EmptyPullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        initErrorView();
    }

    public void setErrorClickListenr(OnErrorClickListener errorClickListener) {
        this.errorClickListener = errorClickListener;
    }

    public interface OnErrorClickListener {
        void onErrorClick();
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        // Item clicks are registered on the inner ExpandableListView directly instead of on the
        // pull-to-refresh wrapper.
        getRefreshableView().setOnItemClickListener(listener);
    }

    @SuppressLint("InflateParams")
    private void initErrorView() {
        getRefreshableView().setDivider(null);
        getRefreshableView().setGroupIndicator(null);
        // The view is inflated without a parent and only becomes visible once setEmptyView hands
        // it to the wrapper.
        errorView = LayoutInflater.from(getContext()).inflate(R.layout.layout_request_err, null);
        errorTextView = (TextView) errorView.findViewById(R.id.tv_request_err);
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps while the empty-data text is shown are ignored; because isErrorState starts
                // out true, a tap before either setter has run is forwarded.
                if (isErrorState) {
                    if (null != errorClickListener) {
                        errorClickListener.onErrorClick();
                    }
                }
            }
        });
    }

    private boolean isErrorState = true;

    public void showError() {
        setErrorView(2);
    }

    /**
     * 网络错误提示
     */
    public void setErrorView(int childCount) {
        if (null == errorView) {
            return;
        }
        // Skips the change when the inner list already has more children than childCount; with
        // showError's limit of 2, for example, three child views leave everything as it was.
        if (getRefreshableView().getChildCount() > childCount) {
            return;
        }
        isErrorState = true;
        errorTextView.setTextColor(Color.parseColor("#828282"));
        errorTextView.setText(R.string.sixcity_Network_error);
        errorTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_refresh, 0, 0);
        errorTextView.setEnabled(true);
        errorTextView.setVisibility(View.VISIBLE);
        setEmptyView(errorView);
        // PULL_FROM_START keeps pull-down refresh available while the placeholder is shown.
        setMode(Mode.PULL_FROM_START);
    }

    public void showEmpty() {
        setNullView(2);
    }

    /**
     * 空数据提示
     */
    public void setNullView(int num) {
        if (null == errorView) {
            return;
        }
        if (getRefreshableView().getChildCount() > num) {
            return;
        }
        isErrorState = false;
        errorTextView.setText(R.string.string_not_null);
        errorTextView.setTextColor(Color.parseColor("#333333"));
        errorTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The text is disabled and has no icon here, which sets this state apart from the error
        // prompt; its taps are already dropped through isErrorState.
        errorTextView.setEnabled(false);
        errorTextView.setVisibility(View.VISIBLE);
        setEmptyView(errorView);
        setMode(Mode.PULL_FROM_START);
    }
}
