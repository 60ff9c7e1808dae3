package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.selratec.app.SelratecApp;

/**
 * SharedPreference provider
 */
public class PrefsProvider {

  /**
   * 获取SharedPreference editor
   *
   * @param personal，true：个人信息，否则通用信息
   * @return SharedPreference editor
   */
  public static SharedPreferences.Editor getEditor(boolean personal) {
    // personal picks "personal_info", otherwise "lanlelio_info". Each call returns a new editor, so
    // separate edits commit separately.
    if (personal) {
      return SelratecApp.getInstance()
          .getSharedPreferences("personal_info", Context.MODE_PRIVATE)
          .edit();
    }
    return SelratecApp.getInstance()
        .getSharedPreferences("lanlelio_info", Context.MODE_PRIVATE)
        .edit();
  }

  /**
   * 获取SharedPreference
   *
   * @param personal，true：个人信息，否则通用信息
   * @return SharedPreference
   */
  public static SharedPreferences getPrefs(boolean personal) {
    // Must pick the same file as getEditor for the same flag, or reads miss saved values.
    if (personal) {
      return SelratecApp.getInstance()
          .getSharedPreferences("personal_info", Context.MODE_PRIVATE);
    }
    return SelratecApp.getInstance().getSharedPreferences("lanlelio_info", Context.MODE_PRIVATE);
  }
}
