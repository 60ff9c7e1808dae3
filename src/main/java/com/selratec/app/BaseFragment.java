/*
 * Base fragment that caches one inflated content view and hands it back from each onCreateView
 * call. It also offers title-bar helpers, a login gate, a progress dialog and a clipboard reader
 * for shared links. A subclass inflates its layout through inflateContent or setContentView before
 * super.onCreateView returns, and the helpers then look up views inside that cached tree. The
 * dialog and login helpers mirror the activity base class but go through the host activity, so
 * they require the fragment to be attached.
 */
package com.selratec.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selratec.app.commen.LoginActivity;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.StringUtils;
import unnamed.PrefStore;

public class BaseFragment extends Fragment {

    private ProgressDialog progressDialog = null;
    /**
     * Set once and kept across view recreation, so the same view tree is reused when the
     * fragment's view is torn down and rebuilt.
     */
    protected ViewGroup contentView;
    protected View rootView;
    private Timer timer;
    private TimerTask timerTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without cached content, the default Fragment behaviour applies.
        if (contentView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        ViewGroup parent = (ViewGroup) contentView.getParent();
        // A view can have only one parent, so the cached tree is detached from its old container
        // before it is returned for reattachment.
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any scheduled timer work whenever the fragment is paused.
        cancelTimer();
    }

    private void cancelTimer(){
        // Does nothing unless both the timer and the task are set; clearing both references lets
        // new ones be created later.
        if( null != timerTask && timer != null){
            timer.cancel();
            timerTask.cancel();
            timerTask = null;
            timer = null;
        }
    }

    public View findView(int id) {
        // Content must be set first; the search covers only the cached tree.
        return this.contentView.findViewById(id);
    }

    public void inflateContent(int layoutResourceId) {
        // The layout is inflated without a parent, so the layout root's own layout parameters are
        // not applied.
        rootView = LayoutInflater.from(getActivity()).inflate(
                layoutResourceId, null);
        setContentView(rootView);
    }

    @SuppressLint("InflateParams")
    public void setContentView(View contentView) {
        // Once content is cached, later calls are ignored, which keeps the same tree across
        // recreations.
        if (this.contentView == null) {
            this.contentView = (ViewGroup) contentView;
        }
    }

    protected void setTitleResource(int titleRid) {
        // Any failure, such as a layout with no title view, is ignored.
        try{
            TextView titleText = (TextView) findView(R.id.base_titlebar_title);
            titleText.setText(titleRid);
        }catch (Exception e){

        }
    }

    protected void setButtons(int secondRid,
                              int rightRid,
                              View.OnClickListener secondListener,
                              View.OnClickListener rightListener) {
        TextView rightButton = (TextView) findView(R.id.base_titlebar_btn_right);
        rightButton.setBackgroundResource(rightRid);
        rightButton.setOnClickListener(rightListener);

        TextView secondButton = (TextView) findView(R.id.base_titlebar_btn_second);
        secondButton.setBackgroundResource(secondRid);
        secondButton.setOnClickListener(secondListener);
        secondButton.setVisibility(View.VISIBLE);

        // Both buttons must exist in the layout; the right one is made visible last, after the
        // second one is configured.
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * 是否需要登录
     */
    public boolean requireLogin(Activity activity){
        // The login screen is started from the host activity with request code 1201, so its result
        // reaches the activity's onActivityResult rather than this fragment's.
        if (PrefStore.loadUser() == null){
            Intent intent = new Intent(activity, LoginActivity.class);
            getActivity().startActivityForResult(intent, 1201);
            getActivity().overridePendingTransition(R.anim.activity_open,0);
            return true;
        }
        return false;
    }

    public void showLoading(boolean lock){
        // Shows the spinner with an empty message.
        showProgress("", lock);
    }

    protected void showProgress(String message, final boolean lock) {
        // Requires the fragment to be attached; a finishing host gets no dialog.
        if (getActivity().isFinishing()) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        progressDialog.setMessage(message);

        if (lock) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCancelable(true);
        }
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!lock) {
                        SelratecApp.getInstance().removeActivity(getClass().getSimpleName());
                        dismissProgress();
                    }
                }
                return false;
            }
        });

        progressDialog.show();
    }

    /**
     * Works like the activity version: only a showing dialog is dismissed and dropped, and
     * exceptions are ignored.
     */
    protected void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取剪贴板上的文本
     */
    @SuppressLint("NewApi")
    protected String getClipboardText() {
        ClipboardManager clipBoard = (ClipboardManager) getActivity().getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

        // Only a plain-text primary clip is read, and only its first item.
        if (clipBoard.hasPrimaryClip() && clipBoard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData.Item item = clipBoard.getPrimaryClip().getItemAt(0);

            if (item == null) {
                return null;
            }

            CharSequence clopText = item.getText();
            if (TextUtils.isEmpty(clopText)) {
                return null;
            }

            // A URL found in the text that does not contain the excluded activity path is saved
            // when it differs from the stored one, then returned. A URL containing that path
            // returns null and leaves the stored value untouched.
            String shareUrl = StringUtils.extractUrl(clopText.toString());
            if(!TextUtils.isEmpty(shareUrl)){
                if(!shareUrl.contains("www.shop.example/activity/")){
                    if(!shareUrl.equals(PrefStore.loadShareUrl())){
                        PrefStore.saveShareUrl(shareUrl);
                    }
                    return shareUrl;
                }
            }else{
                // When the text holds no URL, the saved share URL is cleared by storing an empty
                // string, and null is returned.
                PrefStore.saveShareUrl("");
            }
        }

        return null;
    }
}
