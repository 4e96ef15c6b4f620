/*
 * Checks and requests a fixed set of runtime permissions for one activity and reports the outcome
 * to a listener. The constructor registers the instance in a static map keyed by activity,
 * replacing any earlier instance for that activity. The activity has to forward its
 * onRequestPermissionsResult to the static method here, which finds the instance by activity,
 * sorts the denials and calls the listener. Results with any other request code are ignored.
 */
package com.selnefen.snackmerchant.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class PermissionsManage {
    
    /**
     * Shared by permission requests and the settings screen; onRequestPermissionsResult ignores
     * results that carry other codes.
     */
    private final static int REQUEST_CODE = 270815750;
    private final Activity activity;
    private final PermissionsListener listener;
    /**
     * Instances are keyed weakly by activity, so a destroyed activity is not kept by this map.
     */
    private final static Map<Activity, PermissionsManage> permissionsListenerMap = new WeakHashMap<>();
    
    /**
     * Built once at class load: six entries on API 33 and above, and below that three, namely
     * camera, write storage and read storage.
     */
    public final static String[] PERMISSIONS;
    
    static {
        List<String> list = new ArrayList<>();// 需要用户申请的动态权限
        list.add(Manifest.permission.CAMERA);
        // The media permissions exist only from API 33. MANAGE_EXTERNAL_STORAGE is not asked
        // for: no runtime request can grant it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list.add(Manifest.permission.READ_MEDIA_IMAGES);// 获取系统相册权限
            list.add(Manifest.permission.READ_MEDIA_AUDIO);// 获取系统音频权限
            list.add(Manifest.permission.READ_MEDIA_VIDEO);// 获取系统视频权限
        }
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        PERMISSIONS = list.toArray(new String[]{});// list 转 数组
    }
    
    public PermissionsManage(Activity activity, PermissionsListener listener) {
        permissionsListenerMap.put(activity, this);
        this.activity = activity;
        this.listener = listener;
    }
    
    /**
     * Reports success at once when everything is granted; otherwise it asks only if
     * isRequestPermissions is true, and with false the listener is not called.
     */
    public PermissionsManage check(boolean isRequestPermissions) {
        if (checkPermissions()) {
            listener.onSuccess();
        } else if (isRequestPermissions) {
            requestPermissions();
        }
        return this;
    }
    
    /**
     * Requests the whole PERMISSIONS list, including entries already granted.
     */
    public void requestPermissions() {
        if (!checkPermissions()) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }
    
    /**
     * Static, so it needs no instance; the settings screen's result comes back through the
     * activity's onActivityResult, not onRequestPermissionsResult.
     */
    public static void openSetting(Activity activity) {
        // 打开系统设置界面
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
    
    public boolean checkPermissions() {
        // Fails on the first denied permission, so true needs every entry granted.
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(
                    activity, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    
    public static void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        PermissionsManage permissionsManage = permissionsListenerMap.get(activity);
        if (permissionsManage == null) return;
        List<String> permissionsList = new ArrayList<>(permissions.length + 1);
        List<String> permissionsNeverAskList = new ArrayList<>(permissions.length + 1);
        // Reads both arrays by the same index and places each denied permission by whether the
        // system would still show a rationale for it.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    // 禁止
                    permissionsList.add(permissions[i]);
                } else {
                    // 禁止并不再询问
                    permissionsNeverAskList.add(permissions[i]);
                }
            }
        }
        // Re-checks the full list, not the result arrays; a denial reports failure, with true when
        // the user chose never ask again.
        if (permissionsManage.checkPermissions()) {
            // 授权成功
            permissionsManage.listener.onSuccess();
        } else if (!permissionsList.isEmpty()) {
            // A plain denial outranks never ask again: with one denial of each kind,
            // onFailure(false) is reported.
            permissionsManage.listener.onFailure(false);
        } else if (!permissionsNeverAskList.isEmpty()) {
            permissionsManage.listener.onFailure(true);
        } else {
            permissionsManage.listener.onSuccess();
        }
    }
    
    public interface PermissionsListener {
        void onSuccess();
        
        void onFailure(boolean neverAskAgain);
    }
}
