/*
 * Persists values in the preference stores returned by PrefsProvider. Each object is
 * Java-serialized, Base64-encoded and saved as a string under its key. The boolean ispersonal
 * picks which of the two stores is used. A save can also write a timestamp under the key plus a
 * fixed suffix, and the minute-based read uses it to treat old entries as absent. The typed
 * helpers for user info, subscription flags, search history and device all use the personal store
 * with no expiry.
 */
package com.selratec.app.util;

import android.util.Base64;

import com.selratec.app.model.Device;
import com.selratec.app.model.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.PrefsProvider;

public class CacheHelper {

    private static final String KEY_TIMESTAMPSEC = "timestampsec";
    public static final String KEY_USERINFO = "KEY_USERINFO";
    public static final String KEY_SUBSCRIBE_ARTICLE = "KEY_SUBSCRIBE_ARTICLE";
    public static final String KEY_SUBSCRIBE_NOTICE = "KEY_SUBSCRIBE_NOTICE";
    public static final String KEY_HISTORY = "KEY_HISTORY";
    public static final String KEY_DEVICE = "KEY_DEVICE";

    public static boolean saveObject(String key, Object object, boolean ispersonal) {
        return saveObject(key, object, ispersonal, false);
    }

    /**
     * Returns false when serialization throws an IOException. Any value stored under the key must
     * therefore be Serializable. When stamptime is set, the timestamp commit happens before the
     * value commit.
     */
    public static boolean saveObject(String key, Object object, boolean ispersonal, boolean stamptime) {
        boolean ret = false;
        try {
            ByteArrayOutputStream baops = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baops);
            oos.writeObject(object);
            String objectBase64 = new String(Base64.encode(baops.toByteArray(), Base64.DEFAULT));
            if (stamptime) {
                Long currentMillis = DateUtil.getCurrentTimeMillis();
                PrefsProvider.getEditor(ispersonal).putLong(key + KEY_TIMESTAMPSEC, currentMillis).commit();
            }
            ret = PrefsProvider.getEditor(ispersonal).putString(key, objectBase64).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static Object openObject(String key, boolean ispersonal) {
        return openObjectHour(key, ispersonal, 0);
    }

    public static Object openObjectHour(String key, boolean ispersonal, Integer hours) {
        return openObjectMinute(key, ispersonal, hours * 60);
    }

    /**
     * A minute value of zero or less skips the age check entirely, which is how openObject reads
     * without expiry. The return is null on a missing key, an expired entry or any deserialization
     * failure.
     */
    public static Object openObjectMinute(String key, boolean ispersonal, Integer minute) {
        Object object = null;

        try {
            // For example, openObjectHour with 2 hours gives 120 minutes, so the limit is
            // 7,200,000 ms. If no timestamp was ever saved, savedMillis is 0 and the entry always
            // counts as expired.
            if (minute > 0) {
                // Timestamps are stored in milliseconds
                Long maxAgeMillis = (long) minute * 60 * 1000;
                Long currentMillis = DateUtil.getCurrentTimeMillis();
                Long savedMillis = PrefsProvider.getPrefs(ispersonal).getLong(key + KEY_TIMESTAMPSEC, 0);

                if (currentMillis - savedMillis > maxAgeMillis) return object;
            }

            String objectBase64 = PrefsProvider.getPrefs(ispersonal).getString(key, null);
            if (objectBase64 == null) return null;

            byte[] bytearray = Base64.decode(objectBase64, Base64.DEFAULT);

            ByteArrayInputStream bios = new ByteArrayInputStream(bytearray);
            ObjectInputStream ois = new ObjectInputStream(bios);
            object = ois.readObject();

        } catch (java.io.OptionalDataException e) {
            e.printStackTrace();
        } catch (java.io.StreamCorruptedException e) {
            e.printStackTrace();
        } catch (java.lang.ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return object;
    }

    public static boolean putString(String key, String value, boolean ispersonal) {
        return PrefsProvider.getEditor(ispersonal).putString(key, value).commit();
    }

    public static String getString(String key, String defValue, boolean ispersonal) {
        return PrefsProvider.getPrefs(ispersonal).getString(key, defValue);
    }

    /**
     * Removes the key from both stores, because the caller does not say which one holds it.
     */
    public static void removeCache(String key) {
        PrefsProvider.getEditor(false).remove(key).commit();
        PrefsProvider.getEditor(true).remove(key).commit();
    }

    public static boolean putUserInfo(User userinfo) {
        return CacheHelper.saveObject(KEY_USERINFO, userinfo, true);
    }

    public static User getUserInfo() {
        return (User) CacheHelper.openObject(KEY_USERINFO, true);
    }

    /**
     * A missing or unreadable entry reads as false. Anything stored under this key must be a
     * Boolean, or the cast throws.
     */
    public static boolean getSubscribeArticle() {
        Object object = CacheHelper.openObject(KEY_SUBSCRIBE_ARTICLE, true);
        return object == null ? false : (Boolean) object;
    }

    public static boolean putSubscribeArticle(boolean isSubscribe) {
        return CacheHelper.saveObject(KEY_SUBSCRIBE_ARTICLE, isSubscribe, true);
    }

    public static boolean getSubscribeNotice() {
        Object object = CacheHelper.openObject(KEY_SUBSCRIBE_NOTICE, true);
        return object == null ? false : (Boolean) object;
    }

    public static boolean putSubscribeNotice(boolean isSubscribe) {
        return CacheHelper.saveObject(KEY_SUBSCRIBE_NOTICE, isSubscribe, true);
    }

    /**
     * Duplicates are ignored. When the entry is already present, nothing is written and false is
     * returned, so false does not necessarily mean a failed save.
     */
    public static boolean putHistory(String history) {
        boolean flag = false;
        List<String> list = getHistories();
        if (!list.contains(history)) {
            list.add(history);
            flag = CacheHelper.saveObject(KEY_HISTORY, list, true);
        }
        return flag;
    }

    @SuppressWarnings("unchecked")
    public static List<String> getHistories() {
        // An absent or unreadable history gives a new empty list. The list is freshly
        // deserialized, so changes to it are stored only through putHistory.
        List<String> list = (List<String>) CacheHelper.openObject(KEY_HISTORY, true);
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static boolean putDevice(Device device) {
        return CacheHelper.saveObject(KEY_DEVICE, device, true);
    }

    public static Device getDevice() {
        return (Device) CacheHelper.openObject(KEY_DEVICE, true);
    }
}
