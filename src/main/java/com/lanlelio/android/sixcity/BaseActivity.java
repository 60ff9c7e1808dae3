/*
 * Base activity for the app's screens, providing title-bar helpers, a reusable loading dialog and
 * an optional unread-message badge. Polling of the badge follows the lifecycle: onResume starts a
 * Timer that fires every 30 seconds, and onPause cancels it. Each tick calls fetchUnreadCount on
 * the timer thread, and badge updates are routed through unreadHandler on the main thread. The
 * simple class name, recorded in onCreate, is the tag passed to RequestManager.cancelAll when the
 * user backs out of a cancelable loading dialog.
 */
package com.lanlelio.android.sixcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.kf5.sdk.im.api.IMAPI;
import com.kf5.sdk.system.internet.HttpRequestCallBack;
import com.kf5.sdk.system.utils.SPUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import com.selratec.app.R;
import unnamed.DensityUtils;
import unnamed.RequestManager;

public class BaseActivity extends FragmentActivity {

	/**
	 * Read only in onCreate after super.onCreate, so a subclass has to set it in its constructor
	 * or field initializer. Setting it later has no effect on the soft input mode.
	 */
	protected boolean softInputResize = true;

	private ProgressDialog progressDialog = null;

	protected InputMethodManager inputMethodManager;

	/**
	 * Set once in onCreate and used as the request tag when a cancelable loading dialog is closed
	 * with the back key.
	 */
	private String simpleName;
	/**
	 * 查看未读消息数的
	 */
	public TextView unreadBadge;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		simpleName = this.getClass().getSimpleName();
		// Keeps the soft keyboard hidden when the window first appears.
		if(softInputResize)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	protected void setTitleRes(int res) {
		// The subclass layout must contain base_titlebar_title; otherwise the lookup yields null
		// and setText throws.
		TextView titleView = (TextView) findViewById(R.id.base_titlebar_title);
		titleView.setText(res);
	}

	public void setTitleText(String title) {
		// A null or empty title leaves whatever text the title view already shows.
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = (TextView) findViewById(R.id.base_titlebar_title);
			titleView.setText(title);
		}
	}

	protected void setBackButton() {
		// Only makes the back view visible and wires it to finish(); the layout must provide
		// base_titlebar_btn_back.
		TextView leftBtn = (TextView) findViewById(R.id.base_titlebar_btn_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void showRightButtonIcon(int resId, View.OnClickListener listener) {
		TextView rightBtn = (TextView) findViewById(R.id.base_titlebar_btn_right);
		rightBtn.setBackgroundResource(resId);
		rightBtn.setOnClickListener(listener);
		rightBtn.setVisibility(View.VISIBLE);
	}

	protected void showRightButtonText(String rightText,
			View.OnClickListener listener) {
		TextView rightBtn = (TextView) findViewById(R.id.base_titlebar_btn_right);
		// 10 dp is converted to pixels so the padding scales with screen density; all four sides
		// get the same value.
		int padding = DensityUtils.dpToPx(this, 10.0F);
		rightBtn.setText(rightText);
		rightBtn.setPadding(padding, padding, padding, padding);
		rightBtn.setOnClickListener(listener);
		rightBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with stopUnreadPolling in onPause, so the timer runs only while the activity is
		// in the foreground.
		startUnreadPolling();
	}
	
	/**
	 * 启动一个消息数刷新的事件
	 */
	private void startUnreadPolling(){
		if(unreadBadge==null){
			return;
		}
		// Both references are null only when no poll is running, so a repeated onResume does not
		// start a second timer.
		if(refreshTimer==null&&refreshTask==null) {
			refreshTask=new TimerTask() {
				@Override
				public void run() {
					fetchUnreadCount();
				}
			};
			// A delay of 0 makes the first fetch run right away on the timer's own thread, then
			// every 30 000 ms after that.
			refreshTimer=new Timer();
			//每隔30秒执行任务
			refreshTimer.schedule(refreshTask, 0, 30*1000);
		}
	}

	/**
	 * Runs on the Timer thread, not the main thread, so it must not touch views directly.
	 */
	protected void fetchUnreadCount(){
		// A user id of 0 makes no request.
		if(SPUtils.getUserId()==0){
			// 计时器线程不能直接改控件，交给主线程的unreadHandler隐藏（arg1为0）
			unreadHandler.sendEmptyMessage(0);
			return ;}

		IMAPI.getInstance().getUnReadMessageCount(this,new HashMap<>(),new HttpRequestCallBack(){});

	}
	
	/***
	 * 获取简单的类名
	 */
	public String getSimpleName(){
		return simpleName;
	}
	
	public void setLayout(int layoutResId, boolean usePanelHeader) {
		setContentView(layoutResId);
	}
	protected void hideKeyboard() {
		if (inputMethodManager == null)
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (this.getCurrentFocus() != null && inputMethodManager != null && inputMethodManager.isActive())
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	private TimerTask refreshTask;
	private Timer refreshTimer;
	
	/**
	 * Both are nulled after cancel because a cancelled Timer cannot be scheduled again; the next
	 * onResume then builds fresh ones.
	 */
	private void stopUnreadPolling(){
		if(refreshTask!=null&&refreshTimer!=null){
			refreshTimer.cancel();
			refreshTask.cancel();
			refreshTask=null;
			refreshTimer=null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard before the activity leaves the foreground.
		hideKeyboard();
		stopUnreadPolling();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any remaining loading dialog so it does not outlive the activity's window.
		dismissLoadingDialog();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * unreadBadge.
	 */
	Handler unreadHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int count=msg.arg1;
			unreadBadge.setVisibility(count>0?View.VISIBLE:View.GONE);
			// Visibility is decided from the uncapped value first; the text is then capped. For
			// example, arg1 of 23 makes the badge visible and shows "9", and arg1 of 0 hides it.
			if(count>9){
			count=9;
			}
			unreadBadge.setText(String.valueOf(count));
		}
	};

	protected void showLoading(final boolean canCancel) {
		showLoadingDialog(getString(R.string.sixcity_loading), canCancel);
	}

	/**
	 * The dialog is created once and reused; its message, cancelable flag and key listener are
	 * replaced on every call. When onCancelDestroy is true, the back key neither cancels the
	 * dialog nor aborts requests.
	 */
	protected void showLoadingDialog(final String message, final boolean onCancelDestroy) {
		// No dialog is shown for an activity that is already finishing.
		if(this.isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(BaseActivity.this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage(message);
		if (onCancelDestroy) {
			progressDialog.setCancelable(false);
		} else {
			progressDialog.setCancelable(true);
		}

		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (!onCancelDestroy) {
						// Aborts every request tagged with this activity's simple name before
						// closing the dialog.
						RequestManager.cancelAll(getSimpleName());
						dismissLoadingDialog();
					}
				}
				// Returning false lets the dialog still handle the key itself, for example
				// cancelling when it is cancelable.
				return false;
			}
		});
		progressDialog.show();
	}


	public void dismissLoadingDialog() {
		// If no dialog was ever created, dismiss on the null reference throws, and the empty catch
		// swallows it; nulling the field makes the next show build a new dialog.
		try {
			progressDialog.dismiss();
			progressDialog = null;
		}catch (Exception e){}
	}

}
