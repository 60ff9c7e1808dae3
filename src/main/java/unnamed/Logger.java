/*
 * Debug output helpers that write to logcat or standard output only while isDebugEnabled returns
 * true. Since it returns false, both calls do nothing.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

	public static void logDebug(String tag, String msg) {
		if (isDebugEnabled() && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
			Log.d(tag, msg);
		}
	}

	public static void printDebug(Object obj) {
		if (isDebugEnabled() && obj != null) {
			System.out.println(obj);
		}
	}

	public static boolean isDebugEnabled() {
		return false;
	}
}
