/*
 * Persists serialized objects and plain strings in one of two SharedPreferences files, picked
 * through PrefsProvider by the personal flag. saveObject Java-serializes the object,
 * Base64-encodes it and stores it as a string, and can also write the current time under the key
 * plus "timestampsec". loadObjectIfFresh reverses this and can reject entries older than a given
 * age. The typed helpers for the user, device, subscription flags and history build on these and
 * use the personal file; only the share URL goes to the general file.
 */
package unnamed;

import android.util.Base64;

import com.selratec.app.model.Device;
import com.selratec.app.model.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class PrefStore {

  /**
   * Saves without a timestamp, so a later age-checked load reads timestamp 0 and treats the entry
   * as stale unless an earlier timestamped save left one.
   */
  public static boolean saveObject(String key, Object obj, boolean personal) {
    return saveObject(key, obj, personal, false);
  }

  /**
   * 保存对象及其时间戳
   *
   * @param key 保存key
   * @param obj 保存的对象
   * @param personal，true：个人信息，否则通用信息
   * @param timestamp 是否同时保存时间戳
   * @return 是否保存成功
   */
  public static boolean saveObject(String key, Object obj, boolean personal, boolean timestamp) {
    ByteArrayOutputStream baops = null;
    ObjectOutputStream oops = null;
    try {
      baops = new ByteArrayOutputStream();
      oops = new ObjectOutputStream(baops);
      // writeObject throws NotSerializableException, an IOException, if obj or anything it
      // references isn't Serializable, which leads to the false return.
      oops.writeObject(obj);
      byte[] bytes = baops.toByteArray();
      // Base64.DEFAULT inserts line breaks; decoding with DEFAULT in loadObjectIfFresh accepts
      // them.
      String objStr = new String(Base64.encode(bytes, Base64.DEFAULT));
      // The timestamp is committed on its own before the value, so a failed value commit can leave
      // a new timestamp next to the old value.
      if (timestamp) {
        Long nowMillis = TimeUtils.currentMillis();
        PrefsProvider.getEditor(personal).putLong(key + "timestampsec", nowMillis).commit();
      }
      return PrefsProvider.getEditor(personal).putString(key, objStr).commit();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }


  /**
   * 根据key加载对应的对象
   *
   * @param key 保存时输入的key
   * @param personal，true：个人信息，否则通用信息
   * @return 加载的对象
   */
  public static Object loadObject(String key, boolean personal) {
    // freshMins 0 becomes 0 seconds, which skips the age check.
    return loadObject(key, personal, 0);
  }

  /**
   * 根据key加载对应的对象
   *
   * @param key 保存时输入的key
   * @param personal，true：个人信息，否则通用信息
   * @param freshMins 缓存有效期
   * @return 加载的对象
   */
  public static Object loadObject(String key, boolean personal, Integer freshMins) {
    // Minutes become seconds, so 30 becomes 1800; a null freshMins throws on unboxing.
    return loadObjectIfFresh(key, personal, freshMins * 60);
  }

  /**
   * 根据key加载对应的对象，超过有效期时返回null
   *
   * @param key 保存时输入的key
   * @param personal，true：个人信息，否则通用信息
   * @param freshSecs 缓存有效期，不大于0时不检查
   * @return 加载的对象
   */
  public static Object loadObjectIfFresh(String key, boolean personal, Integer freshSecs) {
    ByteArrayInputStream baips = null;
    ObjectInputStream ois = null;
    try {
      // Age is checked only for a positive freshSecs. With 300 and an entry stamped 400000 ms ago,
      // diff 400000 exceeds 300000 and the result is null, while a missing stamp reads as 0 and
      // counts as stale.
      if (freshSecs > 0) {
        Long freshTime = freshSecs * 1000L;
        Long nowMillis = TimeUtils.currentMillis();
        Long timestamp = PrefsProvider.getPrefs(personal).getLong(key + "timestampsec", 0);
        Long diff = nowMillis - timestamp;
        if (diff > freshTime) {
          return null;
        }
      }

      // A missing key gives null here rather than an exception.
      String objectBase64 = PrefsProvider.getPrefs(personal).getString(key, null);
      if (objectBase64 == null) {
        return null;
      }
      byte[] base64Bytes = Base64.decode(objectBase64, Base64.DEFAULT);
      baips = new ByteArrayInputStream(base64Bytes);
      ois = new ObjectInputStream(baips);
      return ois.readObject();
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
   * 保存String的值到preferences中
   *
   * @param key 字符key
   * @param val 保存的字符
   * @param personal，true：个人信息，否则通用信息
   */
  public static boolean saveString(String key, String val, boolean personal) {
    return PrefsProvider.getEditor(personal).putString(key, val).commit();
  }

  /**
   * 根据key加载String的返回值
   *
   * @param key 保存时输入的key
   * @param personal，true：个人信息，否则通用信息
   * @param defVal 如果获取不到配置的key，默认string
   * @return 返回对应String
   */
  public static String loadString(String key, String defVal, boolean personal) {
    return PrefsProvider.getPrefs(personal).getString(key, defVal);
  }

  /**
   * Removes the key from both files because callers don't say which one holds it; a "timestampsec"
   * companion key is left in place.
   */
  public static void removeObject(String key) {
    PrefsProvider.getEditor(false).remove(key).commit();
    PrefsProvider.getEditor(true).remove(key).commit();
  }

  public static boolean saveUser(User user) {
    String key = "KEY_USERINFO";
    return saveObject(key, user, true);
  }

  public static User loadUser() {
    String key = "KEY_USERINFO";
    return (User) loadObject(key, true);
  }

  public static boolean isSubscribeArticle() {
    String key = "KEY_SUBSCRIBE_ARTICLE";

    Object res = PrefStore.loadObject(key, true);
    // Missing or unreadable values read as false.
    return res == null ? false : (Boolean) res;
  }

  public static boolean setSubscribeArticle(boolean status) {
    String key = "KEY_SUBSCRIBE_ARTICLE";
    return PrefStore.saveObject(key, status, true);
  }

  public static boolean isSubscribeNotice() {
    String key = "KEY_SUBSCRIBE_NOTICE";

    Object res = PrefStore.loadObject(key, true);
    return res == null ? false : (Boolean) res;
  }

  public static boolean setSubscribeNotice(boolean status) {
    String key = "KEY_SUBSCRIBE_NOTICE";
    return PrefStore.saveObject(key, status, true);
  }

  /**
   * Loads the whole list, appends the entry if absent and rewrites the list; a duplicate returns
   * false without writing.
   */
  public static boolean addHistory(String s) {
    List<String> his = loadHistory();
    if (!his.contains(s)) {
      his.add(s);
      return PrefStore.saveObject("KEY_HISTORY", his, true);
    } else {
      return false;
    }
  }

  public static List<String> loadHistory() {
    Object ret = PrefStore.loadObject("KEY_HISTORY", true);
    // An empty list is returned when nothing is stored, so callers always get a list they can add
    // to.
    return ret == null ? new ArrayList<String>() : (List<String>) ret;
  }

  public static boolean saveDevice(Device dev) {
    return PrefStore.saveObject("KEY_DEVICE", dev, true);
  }

  public static Device loadDevice() {
    return (Device) PrefStore.loadObject("KEY_DEVICE", true);
  }

  public static String loadShareUrl() {
    // Returns an empty string, not null, when no share URL was saved.
    return PrefStore.loadString("KEY_SHARE_URL", "", false);
  }

  public static void saveShareUrl(String url) {
    PrefStore.saveString("KEY_SHARE_URL", url, false);
  }
}
