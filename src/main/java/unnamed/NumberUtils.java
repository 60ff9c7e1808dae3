/*
 * Rounds doubles half-up to two decimals with BigDecimal, formats them as text, and strips
 * trailing zeros from decimal strings.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class NumberUtils {

	/**
	 * 四舍五入, 保留两位小数
	 */
	public static double roundTwoDecimals(double value) {
		try {
			// Building from String.valueOf keeps the decimal text, so 2.675 rounds to 2.68. NaN or
			// infinity makes the constructor throw, and the value comes back unchanged.
			BigDecimal b = new BigDecimal(String.valueOf(value));
			BigDecimal b1 = new BigDecimal("1");
			return b.divide(b1, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * 四舍五入, 去掉逗号
	 */
	@SuppressLint("DefaultLocale")
	public static String formatTwoDecimals(double value) {
		try {
			BigDecimal b = new BigDecimal(String.valueOf(value));
			BigDecimal b1 = new BigDecimal("1");
			value = b.divide(b1, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
			// Locale.US keeps a dot as the decimal separator, so 3.1 gives "3.10".
			return String.format(Locale.US, "%.2f", value).replaceAll(",||，", "");
		} catch (Exception e) {
			return String.valueOf(value);
		}
	}

	public static double addRounded(double value1, double value2) {
		// These constructors take the exact binary value of each double, unlike the String-based
		// multiply methods, and only the sum or difference is rounded.
		BigDecimal bigDecimal1 = new BigDecimal(value1);
		BigDecimal bigDecimal2 = new BigDecimal(value2);
		return roundTwoDecimals(bigDecimal1.add(bigDecimal2).doubleValue());
	}

	public static double subtractRounded(double value1, double value2) {
		BigDecimal bigDecimal1 = new BigDecimal(value1);
		BigDecimal bigDecimal2 = new BigDecimal(value2);
		return roundTwoDecimals(bigDecimal1.subtract(bigDecimal2).doubleValue());
	}

	public static String multiplyToFixedString(double value1, double value2) {
		BigDecimal bigDecimal1 = new BigDecimal(String.valueOf(value1));
		BigDecimal bigDecimal2 = new BigDecimal(String.valueOf(value2));
		return formatTwoDecimals(bigDecimal1.multiply(bigDecimal2).doubleValue());
	}

	// 四舍五入, 不带逗号
	public static double multiplyRounded(double value1, double value2) {
		BigDecimal bigDecimal1 = new BigDecimal(String.valueOf(value1));
		BigDecimal bigDecimal2 = new BigDecimal(String.valueOf(value2));
		return roundTwoDecimals(bigDecimal1.multiply(bigDecimal2).doubleValue());
	}

	public static double multiplyExact(double value1, double value2) {
		BigDecimal bigDecimal1 = new BigDecimal(String.valueOf(value1));
		BigDecimal bigDecimal2 = new BigDecimal(String.valueOf(value2));
		return bigDecimal1.multiply(bigDecimal2).doubleValue();
	}

	public static String toScaleTwoString(double value) {
		// This also uses the exact binary value, so 2.675 becomes "2.67" here but 2.68 in
		// roundTwoDecimals.
		BigDecimal bigDecimal = new BigDecimal(value);
		return bigDecimal.setScale(2, RoundingMode.HALF_UP).toString();
	}

	public static String toPlainString(double value) {
		// valueOf goes through Double.toString, and toPlainString avoids exponent form: 100.0
		// gives "100" and 1.50 gives "1.5".
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	public static String stripTrailingZeros(String num) {
		// Only runs when a dot sits after the first character: "12.500" becomes "12.5", "3.00"
		// becomes "3", and ".50" is left alone.
		if (num.indexOf(".") > 0) {
			num = num.replaceAll("0+?$", "");//去掉多余的0
			num = num.replaceAll("[.]$", "");//如最后一位是.则去掉
		}
		return num;
	}
}
