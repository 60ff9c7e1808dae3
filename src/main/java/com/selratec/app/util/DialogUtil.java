/*
 * Builds three dialogs on one shared Dialog field: a message box with a sign or tip title, an
 * app-update prompt that drives an ApkDownloader and shows its progress, and a bottom share sheet.
 * The constructor creates a Dialog with a transparent frame style. showShareDialog replaces that
 * field with an AlertDialog, and later calls reuse whatever the field holds. Each show method
 * inflates its layout, wires the buttons, sets width and cancel rules, then shows. The update
 * prompt reports its end through DismissListener, and the share sheet reports the chosen target
 * through ShareListener.
 */
package com.selratec.app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratec.app.SelratecApp;
import com.selratec.app.R;
import com.selratec.app.model.AppVersion;

import unnamed.ApkDownloader;
import unnamed.DensityUtils;

public class DialogUtil {
	private Context context;
	/**
	 * Shared by every show method, so showing one dialog replaces the content of any other on this
	 * instance.
	 */
	private Dialog dialog;

	public DialogUtil(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.Dialog_TransparentFrameWindowStyle);
	}

	/**
	 * Called when the update prompt's cancel button is pressed, when Back is released, or when the
	 * handler receives what == 3.
	 */
	public interface DismissListener {
		void onDismiss();
	}

	/**
	 * isSign picks the sign title or the generic tip title; info becomes the body, and the confirm
	 * button only dismisses.
	 */
	public void showSignDialog(String info, boolean isSign) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_dialog_sign, null);
		dialog.setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.sign_title);
		TextView tv_info = (TextView) view.findViewById(R.id.sign_content);
		TextView tv_sign_confirm = (TextView) view
				.findViewById(R.id.sign_confirm);
		title.setText(isSign ? R.string.sign_title : R.string.string_tip);
		tv_info.setText(info);
		tv_sign_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Three quarters of the screen width, divided before multiplying: 1080 / 4 = 270, times 3
		// = 810.
		params.width = DensityUtils.getScreenWidth(SelratecApp
				.getAppContext()) / 4 * 3;
		// Pushes the changed width to the dialog's window.
		dialog.onWindowAttributesChanged(params);
		// A tap outside does nothing; only confirm or Back closes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);

		dialog.show();
	}

	public void showUpdateDialog(final AppVersion version,
			final DismissListener listener) {
		// A null version shows nothing and never calls the listener.
		if (version == null)
			return;
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_dialog_update, null);
		dialog.setContentView(view);
		final TextView tv_info = (TextView) view
				.findViewById(R.id.update_dialog_info);
		tv_info.setText(context.getString(R.string.string_update,
				version.getLast_version()));
		final TextView tv_title = (TextView) view
				.findViewById(R.id.update_dialog_title);
		RelativeLayout rlayout_cancle = (RelativeLayout) view
				.findViewById(R.id.dialog_update_cancle_layout);
		TextView tv_confirm = (TextView) view
				.findViewById(R.id.dialog_update_confirm);
		final View line = view.findViewById(R.id.update_dialog_line);
		final LinearLayout layout_update = (LinearLayout) view
				.findViewById(R.id.dialog_update_layout);
		final ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.update_progress);
		// Handler() binds to the calling thread's Looper, so this method must run on a thread that
		// has one. Message what == 2 carries the percent in arg1. Any other what closes the dialog
		// at once; what == 3 (the download failed) then goes on as cancel does.
		Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 2) {
					progressBar.setProgress(msg.arg1);
					if (msg.arg1 == 100) {
						dialog.dismiss();
					}
				} else {
					dialog.dismiss();
					if (msg.what == 3 && listener != null) {
						listener.onDismiss();
					}
				}
			}
		};
		// The downloader reports progress and its end only through myHandler.
		final ApkDownloader apkDownloader = new ApkDownloader(context,
				myHandler);
		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm turns the prompt into a progress view, hiding the title, buttons and
				// divider and showing the bar, before starting the download from the version's
				// URL.
				tv_info.setText(R.string.string_update_ing);
				tv_info.setTextSize(18);
				tv_title.setVisibility(View.INVISIBLE);
				layout_update.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
				apkDownloader.download(version.getDownload_url());

			}
		});
		rlayout_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Two thirds of the screen width: 1080 / 3 = 360, times 2 = 720.
		params.width = DensityUtils.getScreenWidth(SelratecApp
				.getAppContext()) / 3 * 2;
		dialog.onWindowAttributesChanged(params);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				// Only the up event of Back cancels and goes on, once. Returning false lets the
				// cancelable dialog still close on back.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					apkDownloader.cancel();
					if (listener != null) {
						listener.onDismiss();
					}
				}
				return false;
			}
		});
		dialog.show();

	}

	public void showShareDialog(final ShareListener listener) {
		// From here on the field holds this AlertDialog, which the other show methods then reuse.
		this.dialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_dialog_share, null);
		final ImageView weChat, weChatTimeline, qq, qZone, weibo;
		weChat = (ImageView) view.findViewById(R.id.img_wechat);
		weChatTimeline = (ImageView) view.findViewById(R.id.img_wechat_timeline);
		qq = (ImageView) view.findViewById(R.id.img_qq);
		qZone = (ImageView) view.findViewById(R.id.img_qzone);
		weibo = (ImageView) view.findViewById(R.id.img_weibo);

		weChat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each target calls its listener method, if a listener is given, and then
				// dismisses the sheet.
				if (listener != null) {
					listener.shareWeChat();
				}
				dialog.dismiss();
			}
		});

		weChatTimeline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.shareWeChatTimeline();
				}
				dialog.dismiss();
			}
		});

		qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.shareQq();
				}
				dialog.dismiss();
			}
		});

		qZone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.shareQzone();
				}
				dialog.dismiss();
			}
		});

		weibo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.shareWeibo();
				}
				dialog.dismiss();
			}
		});

		// Content and attributes are applied after show() because an AlertDialog installs its own
		// layout when first shown, which would replace a view set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Anchored at the bottom and as wide as the screen; a tap outside closes it.
		params.gravity = Gravity.BOTTOM;
		params.width = DensityUtils.getScreenWidth(SelratecApp
				.getAppContext());
		dialog.setCanceledOnTouchOutside(true);
		window.setAttributes(params);
		window.setContentView(view);
	}

	/**
	 * One method per share target, each called before the sheet is dismissed.
	 */
	public interface ShareListener {
		void shareWeChat();

		void shareWeChatTimeline();

		void shareQq();

		void shareQzone();

		void shareWeibo();
	}
}
