package unnamed;

import android.content.Context;
import android.util.Base64;

import com.lanlelio.android.sixcity.model.AppInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

/**
 * 
 * <p>
 * This is a static class for putting and getting data/information to our
 * preferences
 * </p>
 * 
 */
public class PreferenceHelper {

	/**
	 * Saving an Object to preferences
	 */
	public static boolean saveObject(Context context, String key,
			Object object, boolean priv) {
		return saveObjectStamped(context, key, object, priv, false);
	}

	/**
	 * Saving an Object to preferences, optionally with a timestamp stored
	 * under key + "timestampsec"
	 */
	public static boolean saveObjectStamped(Context context, String key,
			Object object, boolean priv, boolean timestamp) {

		String objectBase64String = "";

		try {
			// Write object
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The object must be Serializable. Otherwise writeObject throws an IOException and the
			// method returns false without writing anything.
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(bos);
			objectOutputStream.writeObject(object);

			// Encode object
			objectBase64String = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));

			// If saved object needs a timestamp
			if (timestamp) {
				// The stamp is written only after serialization has succeeded. It uses the same
				// priv flag that loadObjectIfFresh must be given to find it.
				Long nowMillis = TimeUtils.currentMillis();
				PrefsProvider.getEditor(priv)
						.putLong(key + "timestampsec", nowMillis).commit();
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// Save objectString to preferences
		return PrefsProvider.getEditor(priv)
				.putString(key, objectBase64String).commit();

	}

	/**
	 * Loading an Object from preferences
	 */
	public static Object loadObject(Context context, String key, boolean priv) {
		// A limit of 0 skips the timestamp check, so this returns the stored object regardless of
		// its age.
		return loadObjectMinutes(context, key, priv, 0);
	}

	/**
	 * Loads an Object from preferences; the given age limit is multiplied
	 * by 60 before the freshness check
	 */
	public static Object loadObjectMinutes(Context context, String key,
			boolean priv, Integer minutes) {
		// Example: 5 minutes passes 300, which loadObjectIfFresh turns into a limit of 300,000 ms.
		return loadObjectIfFresh(context, key, priv, 60 * minutes);
	}

	/**
	 * Loads an Object from preferences. If a positive limit is given, null is
	 * returned when the stored timestamp is older than limit seconds.
	 */
	public static Object loadObjectIfFresh(Context context, String key,
			boolean priv, Integer seconds) {

		String objectBase64 = null;

		try {
			// If $seconds is set we need to check for object timestamp
			if (seconds > 0) {
				// seconds must be non-null, since the check above unboxes it. The stamp is in
				// milliseconds, so the limit is too.
				Long iDataCachedDuration = seconds * 1000L;
				Long nowMillis = TimeUtils.currentMillis();
				// A key saved without a stamp reads as 0 here, so its age is the full current
				// reading.
				Long iDataCachedTime = PrefsProvider.getPrefs(
						priv).getLong(key + "timestampsec", 0);

				if ((nowMillis - iDataCachedTime) > iDataCachedDuration) {
					return null;
				}
			}

			// We need to get the object
			objectBase64 = PrefsProvider.getPrefs( priv)
					.getString(key, null);

			if (objectBase64 == null) {
				// Even though the object was fresh, there was not any for our
				// key
				return null;
			}

			// Deserialize object
			byte[] objBytes = Base64.decode(objectBase64, Base64.DEFAULT);
			// Decoding uses the same Base64 flags as saveObjectStamped. Any deserialization
			// failure below ends in null, the same result as a missing or stale entry.
			ByteArrayInputStream ba = new ByteArrayInputStream(objBytes);
			ObjectInputStream oi = new ObjectInputStream(ba);
			return oi.readObject();

		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Save a string to shared preference
	 */
	public static boolean saveString(Context context, String key, String value,
			boolean priv) {
		return PrefsProvider.getEditor(priv).putString(key, value)
				.commit();
	}

	/**
	 * Load a string from shared preference
	 */
	public static String loadString(Context context, String key,
			String defValue, boolean priv) {
		return PrefsProvider.getPrefs( priv).getString(key,
				defValue);
	}

	/**
	 * Save a long to shared preference
	 */
	public static boolean saveLong(Context context, String key, long value,
			boolean priv) {
		return PrefsProvider.getEditor(priv).putLong(key, value)
				.commit();
	}

	/**
	 * Load a long from shared preference
	 */
	public static long loadLong(Context context, String key, long defValue,
			boolean priv) {
		return PrefsProvider.getPrefs( priv).getLong(key,
				defValue);
	}

	/** 下单手机号码 */
	private static final String KEY_OEDER_PHONE = "KEY_OEDER_PHONE";
	/**
	 * 获取用户手机号码
	 */
	public static String getOrderPhone(Context context) {
		return loadString(context, KEY_OEDER_PHONE, "", true);
	}
	/**
	 * 设置用户手机号码
	 */
	public static void setOrderPhone(Context context, String phone) {
		saveString(context, KEY_OEDER_PHONE, phone, true);
	}

	/** 用户ID */
	private static final String KEY_SIXCITY_USER_ID = "KEY_SIXCITY_USER_ID";

	/**
	 * 获取用户id
	 */
	public static long getUserId(Context context) {
		// Returns 0 when no id has been saved.
		return loadLong(context, KEY_SIXCITY_USER_ID, 0, true);
	}

	/**
	 * 设置用户id
	 */
	public static void setUserId(Context context, long userid) {
		saveLong(context, KEY_SIXCITY_USER_ID, userid, true);
	}

	private static final String KEY_APPINFO = "KEY_APPINFO";

	public static void saveAppInfo(Context context, AppInfo info) {
		saveObject(context, KEY_APPINFO, info, false);
	}

	public static AppInfo getAppInfo(Context context) {
		// Null when nothing was saved or the stored bytes cannot be deserialized. The entry never
		// expires, since loadObject applies no age limit.
		return (AppInfo) loadObject(context, KEY_APPINFO, false);
	}

}
