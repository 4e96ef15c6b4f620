/*
 * Reports device and system details; getDeviceId answers synchronously through the callback with
 * the UUID stored in preferences.
 */
package com.selnefen.snackmerchant.util;

import android.os.Build;

import java.util.Locale;

public class SystemTool {

    public interface DeviceIdCallback {
        void onDeviceId(String deviceId);
    }

    /**
     * 设备标识：安装后生成并保存的 UUID
     */
    public static void getDeviceId(DeviceIdCallback callback) {
        callback.onDeviceId(SharedPreferencesUtil.getUUID());
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemLanguage() {
        // Returns only the language code, such as zh or en, without region.
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
