/*
 * Gets a single device location for an Activity through the AMap location client and hands it to
 * an ILocationListener. start() first checks through LocationManager that the GPS provider is on.
 * If it is not, start() reports code -2 and shows a dialog leading to the location settings.
 * Otherwise it runs getLocation() directly when fine location is granted, or asks for permissions,
 * and the Activity must then forward onRequestPermissionsResult here for the fix to be taken.
 * isStarted is true from the moment the AMap client starts until its listener runs.
 */
package com.selnefen.snackmerchant.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.selnefen.snackmerchant.MyApplication;

public class LocationUtil {

    private static final int ERR_CODE_NO_PERMISSION = 1;
    private static final int ERR_CODE_LOCATION_FAIL = 2;

    private static final String TAG = "LocationUtil";
    /**
     * Request code used both for the permission request and to recognise its answer in
     * onRequestPermissionsResult.
     */
    private static final int OPEN_SET_REQUEST_CODE = 1000;
    private final Activity context;
    private final LocationManager lm;
    private ILocationListener locationListener;
    private boolean needAddress = true;

    private boolean isStarted = false;

    public LocationUtil(Activity context) {
        this.context = context;
        this.lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The privacy consent calls sit in the constructor so they come before any
        // AMapLocationClient created in getLocation().
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
    }

    /**
     * Only fine location decides; coarse location and Wi-Fi state, which requestPermissions() also
     * asks for, are not checked.
     */
    public boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE
    };

    private void requestPermissions() {
        ActivityCompat.requestPermissions(context,
                permissions, OPEN_SET_REQUEST_CODE);
    }

    public boolean isStarted() {
        return isStarted;
    }

    public interface ILocationListener {
        void onLocation(Location location);

        void onFailure(String reason, int code);
    }

    public LocationUtil setLocationListener(ILocationListener locationListener) {
        this.locationListener = locationListener;
        return this;
    }

    /**
     * A null Boolean throws NullPointerException when unboxed into the field.
     */
    public LocationUtil setNeedAddress(Boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }


    /**
     * For request code 1000, getLocation() runs whatever grantResults holds, and other request
     * codes are ignored, so the Activity can forward every result here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // 请求定位权限的回调
            case OPEN_SET_REQUEST_CODE:
                getLocation();
                break;
            default:
                break;
        }
    }

    public void start() {

        // The failure is reported to the listener before the dialog appears, and nothing in this
        // class starts location again after the settings screen returns.
        if (!isGpsAble(lm)) {
            if (locationListener != null)
                locationListener.onFailure("\u8bf7\u6253\u5f00GPS\u5b9a\u4f4d", -2);
            new AlertDialog.Builder(context)
                    .setTitle("\u5b9a\u4f4d\u670d\u52a1\u672a\u5f00\u542f")
                    .setMessage("\u8bf7\u81f3\u8bbe\u7f6e\u9875\u9762\u6253\u5f00GPS\u5b9a\u4f4d\u670d\u52a1\uff0c\u7136\u540e\u91cd\u65b0\u83b7\u53d6\u5b9a\u4f4d")
                    .setCancelable(false)
                    .setNegativeButton("\u53d6\u6d88", null)
                    .setPositiveButton("\u53bb\u5f00\u542f", (dialogInterface, i) -> openGPSSettings()).show();
        } else {
            if (hasPermissions())
                getLocation();
            else
                requestPermissions();
        }
    }

    private boolean isGpsAble(LocationManager lm) {
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void openGPSSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivityForResult(intent, 0);
    }

    /**
     * Logs the fix and reports it, using ERR_CODE_LOCATION_FAIL for a null location, then clears
     * isStarted.
     */
    private void updateShow(Location location) {
        if (location != null) {
            String sb = "\u5f53\u524d\u7684\u4f4d\u7f6e\u4fe1\u606f\uff1a\n" + "\u7ecf\u5ea6\uff1a" + location.getLongitude() + "\n" +
                    "\u7eac\u5ea6\uff1a" + location.getLatitude() + "\n" +
                    "\u9ad8\u5ea6\uff1a" + location.getAltitude() + "\n" +
                    "\u901f\u5ea6\uff1a" + location.getSpeed() + "\n" +
                    "\u65b9\u5411\uff1a" + location.getBearing() + "\n" +
                    "\u5b9a\u4f4d\u7cbe\u5ea6\uff1a" + location.getAccuracy() + "\n";
            Log.i(TAG, "updateShow: " + sb);
        }
        if (locationListener == null) return;
        if (location == null)
            locationListener.onFailure("\u5b9a\u4f4d\u5931\u8d25", ERR_CODE_LOCATION_FAIL);
        else
            locationListener.onLocation(location);
        isStarted = false;
    }

    /**
     * A new client is made on each call; if its constructor throws, the exception is reported and
     * the listener gets code -100.
     */
    private void getLocation() {
        AMapLocationClient client;
        try {
            client = new AMapLocationClient(context);
        } catch (Exception e) {
            MyApplication.reportException(e);
            if (locationListener != null) locationListener.onFailure(e.getLocalizedMessage(), -100);
            return;
        }
        // AMapLocation extends Location, so a fix goes straight to onLocation. After one callback
        // the client is stopped and destroyed, so each getLocation() call yields at most one
        // result.
        client.setLocationListener(location -> {
            // Codes other than LOCATION_SUCCESS are passed to the listener as they are, together
            // with the client's error text. The listener is optional.
            if (locationListener != null) {
                if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS)
                    locationListener.onFailure(location.getErrorInfo(), location.getErrorCode());
                else locationListener.onLocation(location);
            }
            client.stopLocation();
            client.onDestroy();
            isStarted = false;
        });
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Once mode stops after one fix, and with mock locations and the cache disabled, the
        // client neither accepts a mock location nor returns a cached fix.
        option.setOnceLocation(true);
        option.setNeedAddress(needAddress);
        option.setMockEnable(false);
        option.setLocationCacheEnable(false);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        client.setLocationOption(option);
        // Set before startLocation so that the listener's reset to false, which runs after the
        // fix, is not overwritten.
        isStarted = true;
        client.startLocation();
    }
}
