/*
 * Sets up the application: it stores a static instance, tracks activities through lifecycle
 * callbacks and offers cached screen metrics and third-party SDK setup. onCreate assigns instance,
 * and initTBS, getScreenSize and getScale all read it, so these must not run before onCreate.
 * initSDK starts the local database, the X5 web core, push, crash reporting and the upgrade
 * service, in that order. The lifecycle callbacks keep Navigation's activity list in step with
 * activity creation and destruction.
 */
package com.selnefen.snackmerchant;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import com.selnefen.objbox.ObjectBox;
import com.selnefen.snackmerchant.activity.AppLinkHandleActivity;
import com.selnefen.snackmerchant.main.AppBaseActivity;
import com.selnefen.snackmerchant.util.AppUtil;
import com.selnefen.snackmerchant.util.CameraUtil;
import com.selnefen.snackmerchant.util.Navigation;
import com.selnefen.snackmerchant.util.Utils;
import com.igexin.sdk.PushManager;
import com.pgyer.pgyersdk.PgyerSDKManager;
import com.pgyer.pgyersdk.pgyerenum.Features;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.upgrade.bean.UpgradeConfig;
import com.tencent.upgrade.core.UpgradeManager;

import java.util.HashMap;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    private static MyApplication instance;
    public CameraUtil cameraUtil;
    /**
     * A value of -1 means the scale has not been computed yet; getScale replaces it on the first
     * call.
     */
    private static float scale = -1;
    /**
     * Null until the first getScreenSize call. It stays null if no window manager is available, so
     * callers can receive null.
     */
    private static Size screenSize;
    /**
     * False until the X5 pre-init callback reports the result of loading the core.
     */
    public static boolean mIsInitTBSSuccess;

    public static Class<? extends AppBaseActivity> getAppMainActivityClass() {
        return MainTabBarActivity.class;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Utils.initDebug(this);

        registerActivityLifecycleCallbacks();

        // The static helpers below read this field, so they only work once onCreate has run.
        instance = this;
        /// 输出当前签名SHA1
        Log.i(TAG, "sHA1: " + Utils.keyStoreSHA1(this));
    }

    /// 初始化各大SDK
    public void initSDK() {
        /// 初始化本地数据库
        ObjectBox.init(this);

        /// TBS X5内核
        initTBS();

        /// 个推推送
        PushManager.getInstance().initialize(this);
        /// 推送调试日志输出
        PushManager.getInstance().setDebugLogger(this, string -> Log.i("Push", string));

        /// bugly统计
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", AppUtil.isDebug());

        /// 腾讯App更新服务
        UpgradeConfig upgradeConfig = new UpgradeConfig.Builder()
                .appId("YOUR_UPGRADE_APP_ID")
                .appKey("YOUR_UPGRADE_APP_KEY")
                .build();
        // The upgrade service is set up last, after the database, X5 core, push and crash
        // reporting above.
        UpgradeManager.getInstance().init(getApplicationContext(), upgradeConfig);
    }

    /**
     * Static but uses instance, so it needs onCreate to have completed. The settings map is
     * applied before initX5Environment starts loading.
     */
    public static void initTBS() {
        /// TBS Init
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

        // Lets the X5 core download over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.setTbsListener(new TbsListener() {

            @Override
            public void onDownloadFinish(int errorCode) {
                Log.d("QbSdk", "onDownloadFinish -->下载X5内核完成（下载成功时errorCode为100,其他均为失败，外部不需要关注具体的失败原因）："
                        + errorCode);
            }

            @Override
            public void onInstallFinish(int errorCode) {
                Log.d("QbSdk", "onInstallFinish -->安装X5内核进度：" + errorCode);
            }

            @Override
            public void onDownloadProgress(int progress) {
                Log.d("QbSdk", "onDownloadProgress -->下载X5内核进度：" + progress);
            }
        });

        QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isSuccess) {

                Log.d("QbSdk", " 内核加载 " + isSuccess);
                // The load result arrives through this callback after initX5Environment starts, so
                // reading the flag earlier sees false.
                mIsInitTBSSuccess = isSuccess;
            }

            @Override
            public void onCoreInitFinished() {

                Log.d("QbSdk", "内核初始化完毕");
            }
        };

        /// x5内核初始化接口
        QbSdk.initX5Environment(instance, preInitCallback);

        // Logs whether the app has forced the system WebView instead of X5.
        Log.i("QbSdk", "app是否主动禁用了X5内核: " + QbSdk.getIsSysWebViewForcedByOuter());
    }

    public static Size getScreenSize() {
        // The size is computed once and then reused. If the first call reads 1080x2340, every
        // later call returns that same Size without reading the display again.
        if (screenSize != null) {
            return screenSize;
        }

        WindowManager wm = (WindowManager) instance.getSystemService(
                Context.WINDOW_SERVICE);

        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
            screenSize = new Size(dm.widthPixels, dm.heightPixels);
        }

        return screenSize;
    }

    public static float getScale() {
        // On the first call the scale comes from the default display. Without a window manager it
        // falls back to 1.0 and caches that.
        if (scale == -1) {
            WindowManager wm = (WindowManager) instance.getSystemService(
                    Context.WINDOW_SERVICE);

            if (wm == null) {
                scale = 1.0f;
                return scale;
            }

            DisplayMetrics dm = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);

            // scaledDensity combines screen density with the user's font scale; for example,
            // density 3.0 with font scale 1.0 gives 3.0.
            scale = dm.scaledDensity;
        }
        return scale;
    }

    public static int getScaleInt() {
        // Rounds up to a whole number, so 2.625 becomes 3 and 3.0 stays 3.
        return ((int)Math.ceil(getScale()));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private void registerActivityLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // App-link handler activities are not added to Navigation, although
                // onActivityDestroyed passes every destroyed activity to removeActivity.
                if (activity instanceof AppLinkHandleActivity) {
                    return;
                }

                Navigation.addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Navigation.removeActivity(activity);
            }
        });
    }

    /// 启用蒲公英SDK
    private void initPgyerSDK() {
        // Enables only the update-check feature of the Pgyer SDK.
        new PgyerSDKManager.Init()
                .setContext(this)
                .enable(Features.CHECK_UPDATE)
                .start();
    }

    public static void reportException(Exception ex) {
        PgyerSDKManager.reportException(ex);
    }

}
