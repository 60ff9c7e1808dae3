/*
 * Static launch helpers for the shopping pages: each builds an explicit Intent for one screen,
 * puts its arguments under fixed extra keys and hands it to one of two private start overloads.
 * Context launches go through start(Context, Intent), which also works from a non-Activity
 * context; Activity launches go through start(Activity, Intent, int), which asks for a result only
 * for a positive request code. Most launches also carry USER_ID, and some wrappers just forward to
 * another launcher.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kf5.sdk.im.ui.KF5ChatActivity;
import com.lanlelio.android.sixcity.model.AddressInfo;
import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.model.OrderList;
import com.lanlelio.android.sixcity.model.Packages;
import com.lanlelio.android.sixcity.model.Replenishment;
import com.lanlelio.android.sixcity.model.ShipList;
import com.lanlelio.android.sixcity.ui.ShoppingCart.ShoppingCartActivity;
import com.lanlelio.android.sixcity.ui.ShoppingCart.SubmitOrderActivity;
import com.lanlelio.android.sixcity.ui.address.AddressAddActivity;
import com.lanlelio.android.sixcity.ui.address.AddressManageActivity;
import com.lanlelio.android.sixcity.ui.commen.ProductActivity;
import com.lanlelio.android.sixcity.ui.commen.ShoppingWebActivity;
import com.lanlelio.android.sixcity.ui.commen.WebActivity;
import com.lanlelio.android.sixcity.ui.order.MyOrderActivity;
import com.lanlelio.android.sixcity.ui.order.OrderDetailActivity;
import com.lanlelio.android.sixcity.ui.order.OrderExpressActivity;
import com.lanlelio.android.sixcity.ui.order.ReplenishmentActivity;
import com.lanlelio.android.sixcity.ui.packages.DepotPayActivity;
import com.lanlelio.android.sixcity.ui.packages.PackageDetailActivity;
import com.lanlelio.android.sixcity.ui.packages.SubmitDepotActivity;
import com.lanlelio.android.sixcity.ui.ship.ShipDetailsActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 商城各页面的跳转入口，extra的键与目标页面读取的键一致
 */
public class ActivityLauncher {

	/**
	 * Used by launches that need no result; overload resolution picks it for any two-argument
	 * call, even when an Activity is passed.
	 */
	private static void start(Context context, Intent intent) {
		// 适配器传入的可能不是Activity
		if (!(context instanceof Activity)) {
			// Starting an activity from a Context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK, or startActivity throws at runtime.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static void start(Activity activity, Intent intent, int requestCode) {
		// A request code of 0 or less means no result is wanted, so a plain start is used and
		// onActivityResult is never called for it.
		if (requestCode > 0) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
	}

	public static void startShoppingCart(Context context, long userId) {
		start(context, new Intent(context, ShoppingCartActivity.class).putExtra("USER_ID", userId));
	}

	public static void startShoppingWeb(Context context, String url, long userId) {
		start(context, new Intent(context, ShoppingWebActivity.class).putExtra("PRODUCT_URL", url)
				.putExtra("USER_ID", userId));
	}

	/**
	 * Takes (requestCode, type, userId) in this order; startProductWithRequestCode takes (type,
	 * userId, requestCode) and reorders them when forwarding.
	 */
	public static void startProduct(Activity activity, GrabAttrs cart, String url, int requestCode, int type, long userId) {
		start(activity, new Intent(activity, ProductActivity.class).putExtra("CART", cart).putExtra("PRODUCT_URL", url)
				.putExtra("TYPE", type).putExtra("USER_ID", userId), requestCode);
	}

	public static void startProductWithRequestCode(Activity activity, GrabAttrs cart, String url, int type, long userId,
			int requestCode) {
		startProduct(activity, cart, url, requestCode, type, userId);
	}

	/**
	 * Same as startWebPageWithTitle with js null, so WEB_JS is put as a null extra.
	 */
	public static void startWebPage(Context context, String url, String title) {
		startWebPageWithTitle(context, url, title, null);
	}

	public static void startWebPageWithTitle(Context context, String url, String title, String js) {
		start(context, new Intent(context, WebActivity.class).putExtra("WEB_URL", url).putExtra("WEB_TITLE", title)
				.putExtra("WEB_JS", js));
	}

	/**
	 * index: 0 订单，1 包裹，2 运单
	 */
	public static void startMyOrder(Context context, int index, long userId) {
		// CLEAR_TOP with SINGLE_TOP: if a MyOrderActivity is already in the task, the pages above
		// it are closed and that instance receives the intent in onNewIntent instead of a second
		// copy being made; INDEX picks the tab.
		start(context, new Intent(context, MyOrderActivity.class).putExtra("INDEX", index).putExtra("USER_ID", userId)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	/**
	 * 支付结果：打开我的订单的指定页签
	 */
	public static void startPayResult(Context context, int index, long userId) {
		// Reuses the order list launch, so the same flags and tab index rules apply.
		startMyOrder(context, index, userId);
	}

	public static void startAddressAdd(Activity activity, boolean isFirst, AddressInfo address, int requestCode, long userId) {
		start(activity, new Intent(activity, AddressAddActivity.class).putExtra("ADDRESS_FIRST", isFirst)
				.putExtra("ADDRESS_MODEL", address).putExtra("USER_ID", userId), requestCode);
	}

	public static void startAddressManage(Activity activity, int requestCode, AddressInfo checked, boolean isSelect,
			long userId) {
		start(activity, new Intent(activity, AddressManageActivity.class).putExtra("CHECK_MODEL", checked)
				.putExtra("IS_SELECTED", isSelect).putExtra("USER_ID", userId), requestCode);
	}

	public static void startOrderDetail(Activity activity, OrderList order, int requestCode, long userId) {
		start(activity, new Intent(activity, OrderDetailActivity.class).putExtra("ORDER_DETAIL", order)
				.putExtra("USER_ID", userId), requestCode);
	}

	public static void startSubmitOrderForResult(Activity activity, OrderList order, long userId) {
		// Fixed request code 3002, which the caller must match in onActivityResult.
		start(activity, new Intent(activity, SubmitOrderActivity.class).putExtra("ORDERLIST", order)
				.putExtra("USER_ID", userId), 3002);
	}

	public static void startReplenishment(Activity activity, Replenishment replenishment, int talkType, String orderNo,
			int requestCode, long userId) {
		start(activity, new Intent(activity, ReplenishmentActivity.class).putExtra("REPLENISHMENT", replenishment)
				.putExtra("TALK_TYPE", talkType).putExtra("ORDER_NO", orderNo).putExtra("USER_ID", userId), requestCode);
	}

	public static void startOrderExpress(Context context, String company, String expressNo, String packageNo, long userId) {
		start(context, new Intent(context, OrderExpressActivity.class).putExtra("EXPRESS_COMPANY", company)
				.putExtra("EXPRESS_NO", expressNo).putExtra("PACKAGE_NO", packageNo));
	}

	public static void startPackageDetail(Activity activity, Packages packages, long userId) {
		// Fixed request code 3004; the key PACKAGE_DETIAL must stay spelled exactly as written to
		// match the page that reads it.
		start(activity, new Intent(activity, PackageDetailActivity.class).putExtra("PACKAGE_DETIAL", packages)
				.putExtra("USER_ID", userId), 3004);
	}

	public static void startSubmitDepot(Activity activity, Packages packages, AddressInfo address, long userId) {
		// Two-argument call, so no result comes back even though an Activity is passed.
		start(activity, new Intent(activity, SubmitDepotActivity.class).putExtra("SUBMIT_PACKAGE", packages)
				.putExtra("ADDRESS_MODEL", address).putExtra("USER_ID", userId));
	}

	public static void startDepotPay(Activity activity, Map<String, Object> params, double total, long userId) {
		// Copied into a HashMap because putExtra needs a Serializable value and the Map interface
		// is not one; the copy also keeps the caller's later changes out of the intent.
		start(activity, new Intent(activity, DepotPayActivity.class).putExtra("REQUEST_PARAME", new HashMap<String, Object>(params))
				.putExtra("TOTAL", total).putExtra("USER_ID", userId));
	}

	public static void startDepotPayForResult(Activity activity, ShipList ship, long userId) {
		// Fixed request code 3003; opens the same page as startDepotPay but with SHIPLIST instead
		// of REQUEST_PARAME and TOTAL.
		start(activity, new Intent(activity, DepotPayActivity.class).putExtra("SHIPLIST", ship)
				.putExtra("USER_ID", userId), 3003);
	}

	public static void startShipDetails(Activity activity, ShipList ship, int requestCode, long userId) {
		start(activity, new Intent(activity, ShipDetailsActivity.class).putExtra("SHIP_MODEL", ship)
				.putExtra("USER_ID", userId), requestCode);
	}

	/**
	 * 客服：打开KF5的聊天页，message为预先带入的消息
	 */
	public static void startKfLogin(Activity activity) {
		startKfLoginWithMessage(activity, null);
	}

	public static void startKfLoginWithMessage(Activity activity, String message) {
		// Calls startActivity directly, not the start helpers, so no result comes back; a null
		// message is put as a null extra.
		activity.startActivity(new Intent(activity, KF5ChatActivity.class).putExtra("message", message));
	}

	public static void startKfLoginWithSend(Activity activity, String message, String buttonText) {
		startKfLoginWithMessage(activity, message);
	}
}
