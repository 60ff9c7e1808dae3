/*
 * Price helpers: look up a currency name in the saved AppInfo and pick a tier price for a
 * quantity.
 */
package unnamed;

import android.content.Context;

import com.lanlelio.android.sixcity.model.AppInfo;
import com.lanlelio.android.sixcity.model.Currency;
import com.lanlelio.android.sixcity.model.Value;

import java.util.List;

public class PriceUtils {

	/**
	 * 币种名称：取已保存AppInfo中代码相同的币种名，没有时返回代码本身
	 */
	public static String getCurrencyName(String currencyCode, Context context) {
		AppInfo info = PreferenceHelper.getAppInfo(context);
		if (info != null && info.getCurrencies() != null) {
			for (Currency currency : info.getCurrencies()) {
				// Currencies with a null code are skipped, and the first match wins.
				if (currency.getCurrencyCode() != null && currency.getCurrencyCode().equals(currencyCode)) {
					return currency.getName();
				}
			}
		}
		return currencyCode;
	}

	/**
	 * 阶梯价：Number是该档的上限，取不小于quantity的最小一档的价格；超过所有档位时取最高一档
	 */
	public static double getPriceForQuantity(List<Value> values, int quantity) {
		Value tier = null, top = null;
		if (values != null) {
			for (Value value : values) {
				// Example: tiers 10→5.0, 50→4.0, 100→3.0; quantity 30 picks 50 at 4.0, while
				// quantity 120 matches no tier and falls back to 100 at 3.0.
				if (value.getNumber() >= quantity && (tier == null || value.getNumber() < tier.getNumber())) {
					tier = value;
				}
				if (top == null || value.getNumber() > top.getNumber()) {
					top = value;
				}
			}
		}
		if (tier == null) {
			tier = top;
		}
		// A null or empty list gives 0.
		return tier == null ? 0 : tier.getPrice();
	}
}
