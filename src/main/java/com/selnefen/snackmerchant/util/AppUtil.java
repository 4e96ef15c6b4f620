/*
 * Static helpers for app metadata, the app icon, intent availability, status bar height and build
 * type checks. Most metadata methods read PackageManager data through an application context
 * captured once from MyApplication when the class loads. Lookup failures are reported through
 * MyApplication.reportException and become null, an empty string or 0 instead of being thrown. The
 * metadata and icon methods all lock on the AppUtil class, so they run one at a time.
 */
package com.selnefen.snackmerchant.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.selnefen.snackmerchant.BuildConfig;
import com.selnefen.snackmerchant.MyApplication;

import java.util.Objects;

public class AppUtil {
    /**
     * Initialised at class load, so MyApplication.getInstance must already return the application
     * before AppUtil is first touched.
     */
    private final static Context context = MyApplication.getInstance();

    public static String getAppName() {
        synchronized (AppUtil.class) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                // labelRes is the label's resource id. A label given as plain text leaves it 0,
                // getString then throws, and the method returns null.
                int labelRes = pi.applicationInfo.labelRes;
                return context.getResources().getString(labelRes);
            } catch (Exception e) {
                MyApplication.reportException(e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Calls getPackageName while already holding the AppUtil lock; the lock is reentrant, so this
     * nesting does not deadlock.
     */
    public static synchronized String getProjectName() {
        String packageName = getPackageName();
        if (packageName == null) return null;
        // split takes a regex, hence the escaped dot. For example, a.b.snack gives snack, and a
        // name without dots is returned whole.
        String[] packageNames = packageName.split("\\.");
        if (packageNames.length == 0) return null;
        return packageNames[packageNames.length - 1];
    }

    public static synchronized String getVersionName() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            MyApplication.reportException(e);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the int versionCode field, or 0 when the lookup fails.
     */
    public static synchronized int getVersionCode() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            MyApplication.reportException(e);
            e.printStackTrace();
        }
        return 0;
    }

    public static String getPackageName() {
        synchronized (AppUtil.class) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                return packageInfo.packageName;
            } catch (Exception e) {
                MyApplication.reportException(e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses the passed context, not the stored one. A bitmap drawable is returned as is; any other
     * icon is drawn at its intrinsic size onto a new ARGB_8888 bitmap.
     */
    public synchronized static Bitmap getAppIcon(Context context) {
        try {
            PackageManager manager = context.getApplicationContext().getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), 0);
            Drawable drawable = manager.getApplicationIcon(info);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            // 自适应图标、矢量图标等绘制成位图
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            // Bounds must be set, because a drawable draws into its bounds rectangle, which is
            // empty by default.
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            MyApplication.reportException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when at least one activity matches the intent with the default category. A null context
     * or intent gives false.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) return false;
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                .isEmpty();
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeightInPx = (resourceId > 0) ? context.getResources().getDimensionPixelSize(resourceId) : 0;
        // Uses the platform status_bar_height dimen, or 0 if absent, and converts pixels to dp,
        // rounding up. For example, 64 px at density 2.625 is 24.38, which gives 25.
        return (int) Math.ceil(statusBarHeightInPx / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Each build type check compares BuildConfig.BUILD_TYPE exactly. Only isDebug ignores case, so
     * Debug counts as debug while Release does not count as release.
     */
    public static boolean isPublish() {
        return Objects.equals(BuildConfig.BUILD_TYPE, "publish");
    }

    public static boolean isDebug() {
        return Objects.equals(BuildConfig.BUILD_TYPE.toLowerCase(), "debug");
    }

    public static boolean isRelease() {
        return Objects.equals(BuildConfig.BUILD_TYPE, "release");
    }
}
