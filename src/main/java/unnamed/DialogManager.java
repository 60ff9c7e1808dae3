/*
 * Shows two kinds of dialog over an activity, both using one Dialog that the constructor creates
 * with a transparent frame style. Each show method inflates a fresh layout into that shared
 * dialog, wires its buttons, and sets its window size and position. The web menu sits full width
 * at the bottom; each icon runs its action, which may be a listener callback, and then dismisses.
 * The price dialog sits centred and keeps its confirm button dimmed and unclickable until the
 * input reads as a positive number. Confirming hides the keyboard, passes the price to the
 * listener and dismisses.
 */
package unnamed;

import com.selratec.app.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.android.sixcity.widget.EditTextTwo;

public class DialogManager {
	private Dialog dialog;
	private Activity activity;
	
	public DialogManager(Activity activity) {
		this.activity=activity;
		// Both show methods reuse this one instance, so each call replaces the content view and
		// window attributes the other may have left.
		dialog=new Dialog(activity,R.style.Dialog_TransparentFrameWindowStyle);
	}
	
	public interface WebDialogListener{
		void onTranslateClick();
		void onReloadClick();
	}
	
	/**
	 * Any listener callback and the copy, tax and cancel actions all end by dismissing the dialog;
	 * text is only what the copy icon puts on the clipboard.
	 */
	public void showWebMenuDialog(final String text,final WebDialogListener listener){
		if(dialog==null){
			dialog=new AlertDialog.Builder(activity).create();
		}
		View view=LayoutInflater.from(activity).inflate(R.layout.dialog_webview, null);
		ImageView translate=(ImageView) view.findViewById(R.id.img_translate);
		ImageView reload=(ImageView) view.findViewById(R.id.img_reload);
		ImageView copy=(ImageView) view.findViewById(R.id.img_copy);
		ImageView tax=(ImageView) view.findViewById(R.id.img_tax);
		TextView cancel=(TextView) view.findViewById(R.id.tv_cancel);
		translate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(listener!=null){
					listener.onTranslateClick();
				}
				dialog.dismiss();
			}
		});
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(listener!=null){
					listener.onReloadClick();
				}
				dialog.dismiss();
			}
		});
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringUtils.copyToClipboard(activity, text);
				dialog.dismiss();
			}
		});
		tax.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLauncher.startWebPage(activity, "http://www.store.example/html/tax.html", activity.getString(R.string.sixcity_tax_web_title));
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// show() comes before the layout changes here, so gravity, width and content are applied
		// to a window that already exists.
		dialog.show();
		WindowManager.LayoutParams attributes=dialog.getWindow().getAttributes();
		attributes.gravity=Gravity.BOTTOM;
		// Width is the full display width in pixels, so with bottom gravity the menu spans the
		// screen edge to edge.
		attributes.width=activity.getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(attributes);
		dialog.getWindow().setContentView(view);
	}
	
	/**
	 * Unlike the web menu, the content view and width are set before show(), and back press may
	 * cancel but touches outside may not.
	 */
	public void showPriceDialog(final String shipCompanyName,final PriceConfirmListener priceListener){
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_layout_price, null);
        dialog.setContentView(view);//自定义的布局
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Multiplying before dividing keeps integer precision; for a 1080 px screen, 1080*670 =
        // 723600, and 723600/750 = 964 after truncation, whereas 670/750 alone would be 0.
        params.width=DensityUtils.getScreenWidth(activity)*670/750;//宽度为屏幕宽度的670/750
        params.gravity=Gravity.CENTER;//显示位置
        dialog.onWindowAttributesChanged(params);
	 
	 	View close=view.findViewById(R.id.dialog_price_close);
        close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The focused view may hold the soft keyboard, so it is hidden before the dialog
				// goes away.
				DensityUtils.hideKeyboard(dialog.getContext(), dialog.getCurrentFocus());
				dialog.dismiss();
			}
		});
        TextView ship_company_tv=(TextView) view.findViewById(R.id.dialog_price_rate);
        final EditTextTwo input=(EditTextTwo) view.findViewById(R.id.dialog_price_tv);
        final TextView confirmBtn=(TextView) view.findViewById(R.id.dialog_price_btn);
        ship_company_tv.setText(shipCompanyName);
        input.setOnTextChange(new EditTextTwo.OnTextChangeListener() {
			
			@Override
			public void onTextChange(String text) {
				double price=input.getDouble();
				// A price of 0 or below dims the button to 0.3 alpha and makes it unclickable; any
				// positive price restores full alpha and clicks.
				float alpha=price>0?1.0f:0.3f;
				confirmBtn.setAlpha(alpha);
				confirmBtn.setClickable(price>0);
			}
		});
        confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				double price=input.getDouble();
				// With a null listener a click does nothing at all: the keyboard stays and the
				// dialog is not dismissed.
				if(priceListener!=null){
					DensityUtils.hideKeyboard(dialog.getContext(), dialog.getCurrentFocus());
					priceListener.onPriceConfirmed(price);
					dialog.dismiss();
				}
			}
		});
        // Starts in the same dimmed, unclickable state that a non-positive price gives, until the
        // input changes.
        confirmBtn.setAlpha(0.3f);
        confirmBtn.setClickable(false);
        // Dialog 以外区域不可点击
        dialog.setCanceledOnTouchOutside(false);
        // 点击返回键、Dialog 消失（默认true）
        dialog.setCancelable(true);
        dialog.show();
	}
	
	public interface PriceConfirmListener{
		void onPriceConfirmed(double price);
	}
	
}
