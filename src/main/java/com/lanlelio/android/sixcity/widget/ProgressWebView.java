/*
 * Adds a thin horizontal loading bar to the top of a web view and drives it from page load
 * progress. The bar is a child placed with AbsoluteLayout parameters; onScrollChanged moves it to
 * the current scroll offset so it stays at the visible top edge, and ProgressChromeClient shows
 * and updates it until progress reaches 100, then hides it.
 */
package com.lanlelio.android.sixcity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.selratec.app.R;
import unnamed.FieldUtils;

public class ProgressWebView extends BaseWebView
{

	private ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initSettings();
	}

	public ProgressWebView(Context context)
	{
		super(context,null);
		initSettings();
	}
	
	private void initSettings(){
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		FieldUtils.setFieldValue(progressBar, "mOnlyIndeterminate", new Boolean(false));
		// Full width, 3 px high, starting at the top-left of the content.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, 3, 0, 0);
		progressBar.setLayoutParams(params);

		progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable));

		addView(progressBar);
		setWebChromeClient(new ProgressChromeClient());
	}

	/**
	 * 页面滚动监听，用以让加载的进度条跟着滚动
	 * */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		params.x = l;
		params.y = t;
		progressBar.setLayoutParams(params);

		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * 客户端事件监听类<br>
	 * 用以显示加载进度条
	 * */
	public class ProgressChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// Hides the bar at 100 and shows it again on the next lower value, so each new page
			// load brings it back.
			if (newProgress == 100)
			{
				progressBar.setVisibility(View.GONE);

			} else
			{
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
