/*
 * Parses server time strings with SimpleDateFormat and turns them into display text, a relative
 * "time ago" label, or epoch milliseconds. Parse failures fall back to a fixed value instead of
 * throwing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {

	public static String formatDateTime(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(str);
			// Seconds are dropped from the output, and unparseable input gives the zero
			// placeholder below.
			return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "0000.00.00 00:00";
	}

	public static Long currentMillis() {
		return System.currentTimeMillis();
	}

	public static String timeAgo(Context context, String creation) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		try {
			Date date = dateFormat.parse(creation);
			// elapsed time in seconds
			long time = (System.currentTimeMillis() / 1000 - date.getTime() / 1000);
			// Zero or negative elapsed time, as with future timestamps, falls through to time_now,
			// and so does any parse error.
			if (time > 0) {
				if (time < 60) {
					return context.getString(ResIds.Strings.time_second, time);
				}
				time = time / 60;
				if (time < 60) {
					return context.getString(ResIds.Strings.time_minute, time);
				}
				time = time / 60;
				if (time < 24) {
					return context.getString(ResIds.Strings.time_hour, time);
				}
				time = time / 24;
				if (time < 30) {
					return context.getString(ResIds.Strings.time_day, time);
				}
				time = time / 30;
				if (time < 12) {
					return context.getString(ResIds.Strings.time_month, time);
				}
				time = time / 12;
				return context.getString(ResIds.Strings.time_year, time);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return context.getString(ResIds.Strings.time_now);
	}


	public static long parseToMillis(String timeStr) {
		long millis = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			Date date = sdf.parse(timeStr);
			// Unparseable or null input leaves millis at 0.
			millis = date.getTime();
		} catch (Exception e) {
		}

		Logger.logDebug("时间===", millis + "");
		return millis;
	}
}
