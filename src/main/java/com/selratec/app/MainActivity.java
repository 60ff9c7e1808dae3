/*
 * Splash screen that checks for a newer app version and registers the device, then hands over to
 * the tab screen. Both requests go through one DataManager and return to onResult, where the API
 * path serves as the tag that tells them apart. A newer version leads to the update dialog, gated
 * by a permission check whose outcome arrives in onRequestPermissionsResult. The other outcomes,
 * and dismissing the dialog, start TabMainActivity and finish this screen.
 */
package com.selratec.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.selratec.app.datacenter.DataManager;
import com.selratec.app.model.AppVersion;
import com.selratec.app.model.Device;
import com.selratec.app.model.ResponseBase;
import com.selratec.app.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import unnamed.ScreenUtils;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.PermissionUtils;
import unnamed.PrefStore;

/**
 * 闪屏引导页
 */
public class MainActivity extends BaseActivity implements DataManager.DataCallback, DialogUtil.DismissListener {

    private boolean isFirstLaunch;
    private DataManager dataManager;
    private DialogUtil dialogUtil;
    private AppVersion appVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen receives the callbacks for both requests; the class name is also passed to
        // DataManager.
        dataManager = new DataManager(this, this, getClassName());
        dialogUtil = new DialogUtil(this);
        dataManager.requestApi("v1/app_versions/android.json", new TypeToken<AppVersion>() {
        }.getType());
        registerDevice();
        // Defaults to true when the extra is missing; only then is the splash layout shown and the
        // hand-off delayed.
        isFirstLaunch = getIntent().getBooleanExtra("IS_FIRST", true);
        if(isFirstLaunch){
            setContentView(R.layout.main);
        }
    }

    private void registerDevice(){
        // The device registers only once: a stored device skips the request, and a successful
        // response is stored below.
        if (PrefStore.loadDevice() == null) {
            Map<String, Object> map = new HashMap<>();
            map.put("os_type", "android");
            dataManager.requestWithParams("v1/devices.json", map, new TypeToken<Device>() {
            }.getType());
        }else{
            Logger.logDebug("打印===",String.valueOf(PrefStore.loadDevice().getId()));
        }
    }

    @Override
    public void onResult(ResponseBase responseBase, String tag) {
        if ("v1/app_versions/android.json".equals(tag)) {
            if (responseBase.isSuccess()) {
                appVersion = (AppVersion) responseBase.getData();
                // The update path is taken only when the server reports a non-empty version and
                // the installed one compares older; otherwise the tabs open.
                if (appVersion != null && !TextUtils.isEmpty(appVersion.getLast_version())// 检查升级
                        && compareVersion(ScreenUtils.getAppVersion(MainActivity.this), appVersion.getLast_version()) < 0) {
                    // Code 126 matches the request code handled in onRequestPermissionsResult; a
                    // finishing screen shows no dialog.
                    if (!this.isFinishing() && PermissionUtils.checkPermission(this, 126)) {
                        dialogUtil.showUpdateDialog(appVersion, this);
                    }
                } else {
                    // 显示欢迎界面
                    if (isFirstLaunch) {
                        // The handler finishes this screen only after the delayed runnable has
                        // started the tab screen.
                        final Handler finishHandler = new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                finish();
                            }
                        };
                        // Keeps the splash visible for 1500 ms before the tabs open.
                        finishHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.startActivity(new Intent(MainActivity.this,
                                        TabMainActivity.class));
                                finishHandler.sendMessage(finishHandler.obtainMessage());
                            }
                        }, 1500);
                    } else {
                        startActivity(new Intent(MainActivity.this, TabMainActivity.class));
                        finish();
                    }
                }
            } else {
                // A failed version check shows the message and goes on to the tabs.
                StringUtils.showToastMessage(MainActivity.this, responseBase.getMessage());
                onDismiss();
            }
        }else if("v1/devices.json".equals(tag)){
            if (responseBase.isSuccess()) {
                Device device = (Device) responseBase.getData();
                if(device != null){
                    PrefStore.saveDevice(device);
                    // The device id, as a string, becomes the push alias.
                    JPushInterface.setAlias(this,String.valueOf(device.getId()),null);
                }
            } else {
                StringUtils.showToastMessage(MainActivity.this, responseBase.getMessage());
            }
        }
    }

    /**
     * 按数字逐段比较版本号（1.10.0 比 1.9.0 新），段中的非数字字符不计
     */
    private static int compareVersion(String current, String last) {
        // Versions are compared segment by segment, with missing segments counted as 0. For
        // example, "1.10.0" vs "1.9.0" gives 10 > 9, so 1, and "2.0" vs "2.0.1" gives 0 < 1, so
        // -1.
        String[] a = current.split("\\."), b = last.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Non-digits are stripped and a "0" is prefixed, so "beta" parses as 0 and "3rc"
            // parses as 3.
            long x = i < a.length ? Long.parseLong("0" + a[i].replaceAll("\\D", "")) : 0;
            long y = i < b.length ? Long.parseLong("0" + b[i].replaceAll("\\D", "")) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 存储权限获准后，继续显示升级对话框；被拒绝则如取消升级一样进入首页
        if (requestCode == 126 && grantResults.length > 0 && !this.isFinishing()) {
            // A single denial is enough to go to the tabs; the dialog is shown only when every
            // permission is granted.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    onDismiss();
                    return;
                }
            }
            dialogUtil.showUpdateDialog(appVersion, this);
        }
    }

    @Override
    public void onDismiss() {
        // This is also the dialog's dismiss callback, so closing the update dialog opens the tabs.
        startActivity(new Intent(this, TabMainActivity.class));
        this.finish();
    }
}
