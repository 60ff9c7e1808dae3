/*
 * Starts the login page for a result, offers it through a confirm dialog, and resets the shared
 * cart badge count.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selratec.app.R;
import com.selratec.app.commen.LoginActivity;

/**
 * 登录入口和购物车角标。登录页以请求码2001返回USER_ID。
 */
public class CartUtils {

	public static void startLogin(Activity activity) {
		// Callers must check request code 2001 in onActivityResult to read the returned USER_ID.
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), 2001);
	}

	public static void promptLogin(final Activity activity) {
		DialogUtils.showConfirmDialog(activity, activity.getString(R.string.firm_login_prompt), true,
				new DialogUtils.OnConfirmListener() {
					@Override
					public void onConfirm() {
						startLogin(activity);
					}
				});
	}

	/**
	 * 角标清零，商品页下次请求cart/count时重新加载
	 */
	public static void refreshCart(Context context) {
		// Writes the static CartState count that other pages read.
		CartState.cartCount = 0;
	}

	public static void clearCart(Context context) {
		refreshCart(context);
	}
}
