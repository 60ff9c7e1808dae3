/*
 * Starts order, product, cart and login screens, passing the user id as a long extra. The id goes
 * under USER_ID in three methods and under description in intentService. Each call creates a new
 * intent with no flags.
 */
package com.selratec.app.util;

import android.content.Context;
import android.content.Intent;

import com.easemob.easeui.service.LoginActivity;
import com.lanlelio.android.sixcity.ui.ShoppingCart.ShoppingCartActivity;
import com.lanlelio.android.sixcity.ui.commen.ShoppingWebActivity;
import com.lanlelio.android.sixcity.ui.order.MyOrderActivity;

/**
 * Intent starting
 */
public class SixCityIntent {

    public static void intentMyOrder(Context context, long userid) {
        Intent intent = new Intent(context, MyOrderActivity.class);
        intent.putExtra("USER_ID", userid);
        context.startActivity(intent);
    }

    /**
     * The CAN_BUY boolean is sent with the product URL, so the target screen gets whether buying
     * is allowed along with the page to load.
     */
    public static void intentProductWeb(Context context, String url, long userid, boolean isCanBuy) {
        Intent intent = new Intent(context, ShoppingWebActivity.class);
        intent.putExtra("PRODUCT_URL", url);
        intent.putExtra("USER_ID", userid);
        intent.putExtra("CAN_BUY", isCanBuy);
        context.startActivity(intent);
    }

    public static void intentShoppingCartActivity(Context context, long userid) {
        Intent intent = new Intent(context, ShoppingCartActivity.class);
        intent.putExtra("USER_ID", userid);
        context.startActivity(intent);
    }

    /**
     * The user id is stored under the key description, so the login screen must read a long extra
     * with that exact name.
     */
    public static void intentService(Context context, long userid) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("description", userid);
        context.startActivity(intent);
    }

}
