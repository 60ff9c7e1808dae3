package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class ScreenUtils {

	/** The versionName of this app, "" when it can't be read. */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
