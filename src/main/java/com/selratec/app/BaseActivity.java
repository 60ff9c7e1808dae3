/*
 * Base screen for the app's activities: it counts live instances on the app singleton, sizes and
 * fills a shared title bar, and manages the soft keyboard and one reusable progress dialog.
 * onCreate must run before the title helpers, because they rely on the icon width it measures. The
 * lifecycle overrides pass resume and pause to the analytics and push SDKs, hide the keyboard on
 * pause, and drop the dialog before destruction. Both finish and the dialog's back key remove the
 * entry stored under the simple class name from the app's activity registry.
 */
package com.selratec.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.selratec.app.commen.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import unnamed.DensityUtils;
import unnamed.PrefStore;

public class BaseActivity extends FragmentActivity {

    /**
     * Read once in onCreate, so a subclass must change it before super.onCreate runs; when true,
     * the keyboard starts hidden.
     */
    protected boolean adjustSoftInput = true;
    private String className;
    private ProgressDialog progressDialog = null;
    protected InputMethodManager inputMethodManager;
    private Activity activity;
    private int iconWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the decrement in onDestroy, so the count covers activities that were created
        // and not yet destroyed.
        SelratecApp.getInstance().activityCount += 1;
        // The width of the sign-in button bitmap is the unit used to reserve room for the title
        // bar's side buttons.
        iconWidth = BitmapFactory.decodeResource(getResources(), R.drawable.btn_sign_in).getWidth();
        className = this.getClass().getSimpleName();
        activity = this;
        if (adjustSoftInput)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    protected void setTitleResource(int titleRid) {
        TextView titleText = (TextView) findViewById(R.id.base_titlebar_title);
        titleText.setText(titleRid);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        // Leaves room for four icon widths; for example, a 1080 px screen with a 96 px icon gives
        // a 696 px title.
        layoutParams.width = DensityUtils.getScreenWidth(this) - iconWidth * 4;
        titleText.setLayoutParams(layoutParams);
    }

    public void setTitleText(String title){
        // An empty or null title leaves the current text and width unchanged.
        if(!TextUtils.isEmpty(title)){
            TextView titleText = (TextView) findViewById(R.id.base_titlebar_title);
            titleText.setText(title);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            layoutParams.width = DensityUtils.getScreenWidth(this) - iconWidth * 4;
            titleText.setLayoutParams(layoutParams);
        }
    }

    protected void showBackButton() {
        TextView backButton = (TextView) findViewById(R.id.base_titlebar_btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    protected void setRightButton(int iconRid, View.OnClickListener onClickListener) {
        TextView rightButton = (TextView) findViewById(R.id.base_titlebar_btn_right);
        rightButton.setBackgroundResource(iconRid);
        rightButton.setOnClickListener(onClickListener);
        rightButton.setVisibility(View.VISIBLE);
    }

    public String getClassName() {
        return className;
    }

    protected void hideSoftInput(){
        // The input method service is looked up lazily, and the keyboard is hidden only when some
        // view holds focus, because that view's window token is needed.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (getCurrentFocus() != null && inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow((getCurrentFocus().getWindowToken()), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void focusAndShowInput(final EditText editText){
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // The handler binds to the calling thread's looper, so this method must be called from the
        // UI thread.
        final Handler h = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 1601, the one posted below, focuses the field and opens the
                // keyboard.
                if(msg.what == 1601){
                    editText.requestFocus();
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    inputMethodManager.showSoftInput(editText,0);
                }
            }
        };
        // A null field does nothing; posting through the view defers the focus request until the
        // view's message queue runs it.
        if(editText != null){
            editText.post(new Runnable(){
                @Override
                public void run() {
                    h.sendMessage(h.obtainMessage(1601));
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is closed whenever this screen is paused.
        hideSoftInput();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    public void onDestroy() {
        SelratecApp.getInstance().activityCount -= 1;
        // Dismisses the dialog while the window still exists, before the superclass tears the
        // activity down.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Removes this screen's registry entry by simple class name before finishing.
        SelratecApp.getInstance().removeActivity(getClass().getSimpleName());
        super.finish();
    }

    /**
     * 是否需要登录
     */
    protected boolean requireLogin(){
        // When no user is stored, this opens the login screen with request code 1201 and returns
        // true so the caller can stop; the result comes back through onActivityResult.
        if (PrefStore.loadUser() == null){
            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
            startActivityForResult(intent, 1201);
            overridePendingTransition(R.anim.activity_open,0);
            return true;
        }
        return false;
    }

    public void showLoading(boolean lock){
        showProgress(getString(R.string.string_loading), lock);
    }

    protected void showProgress(String message, final boolean lock) {
        // A finishing activity gets no dialog; the call simply returns.
        if (BaseActivity.this.isFinishing()) {
            return;
        }

        // The dialog is created lazily and reused; dismissProgress clears the field, so the next
        // call builds a fresh dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        progressDialog.setMessage(message);

        // With lock=true the back key cannot cancel the dialog; with lock=false it can.
        if (lock) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCancelable(true);
        }
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // With lock=false, back also removes this screen from the registry and
                    // dismisses the dialog; returning false lets the default cancel handling run
                    // as well.
                    if (!lock) {
                        SelratecApp.getInstance().removeActivity(BaseActivity.this.getClass().getSimpleName());
                        dismissProgress();
                    }
                }
                return false;
            }
        });

        progressDialog.show();
    }

    public void dismissProgress() {
        try {
            // Only a showing dialog is dismissed and dropped; a hidden one stays in the field for
            // reuse. Any exception from dismiss is ignored.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }
}
