/*
 * Shows a titled AlertDialog whose positive button dismisses it and then runs an optional
 * OnConfirmListener, while the negative button only dismisses it. The two showConfirmDialog
 * overloads pass showDialog the confirm label and, when asked, the cancel label, and the title
 * always comes from ResIds.Strings.tip_title.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {

	public interface OnConfirmListener {
		void onConfirm();
	}

	public static void showConfirmDialog(Activity activity, String message, OnConfirmListener listener) {
		// A null negative label leaves the dialog with a single confirm button.
		showDialog(activity, message, activity.getString(ResIds.Strings.confirm), null, listener);
	}

	public static void showConfirmDialog(Activity activity, String message, boolean hasCancel, OnConfirmListener listener) {
		showDialog(activity, message, activity.getString(ResIds.Strings.confirm),
				hasCancel ? activity.getString(ResIds.Strings.cancel) : null, listener);
	}

	public static void showDialog(Activity activity, String message, String positive,
                                   String negative, final OnConfirmListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage(message)
				.setTitle(ResIds.Strings.tip_title)
				.setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// A null listener is allowed, and the click then only dismisses the
						// dialog.
						if (listener != null) {
							listener.onConfirm();
						}
					}
				}).create();
		dialog.show();
	}
}
