// Stand-in for the Tencent upgrade SDK (not served). Its server cannot be had: checkUpgrade asks a
// stand-in release server (stubs/server, address from the system property "upgrade.server") for the
// newest release and compares its version code with the app's.
package com.tencent.upgrade.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSONObject;
import com.tencent.upgrade.bean.UpgradeConfig;
import com.tencent.upgrade.bean.UpgradeStrategy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class UpgradeManager {
    private static final UpgradeManager instance = new UpgradeManager();
    private static final String DEFAULT_SERVER = "http://upgrade.snack.example";

    private Context context;
    private UpgradeConfig config;

    public static UpgradeManager getInstance() {
        return instance;
    }

    public void init(Context context, UpgradeConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    /**
     * Asks the release server on a background thread; the callback runs on that thread.
     */
    public void checkUpgrade(boolean isSilent, Map<String, String> extra, UpgradeReqCallbackForUserManualCheck callback) {
        if (context == null || config == null) {
            callback.onFail(-1, "UpgradeManager 未初始化");
            return;
        }
        new Thread(() -> check(callback), "upgrade-check").start();
    }

    private void check(UpgradeReqCallbackForUserManualCheck callback) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String server = System.getProperty("upgrade.server", DEFAULT_SERVER);
            URL url = new URL(server + "/upgrade/latest?appId=" + URLEncoder.encode(config.appId, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                callback.onReceivedNoStrategy();
                return;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                callback.onFail(code, connection.getResponseMessage());
                return;
            }
            JSONObject release = JSONObject.parseObject(read(connection.getInputStream()));
            long versionCode = release.getLongValue("versionCode");
            if (versionCode <= info.versionCode) {
                callback.onReceivedNoStrategy();
                return;
            }
            callback.tryPopUpgradeDialog(new UpgradeStrategy(
                    new UpgradeStrategy.ApkBasicInfo(release.getString("versionName"), versionCode, release.getString("downloadUrl")),
                    new UpgradeStrategy.ClientInfo(release.getString("description"))));
        } catch (Exception e) {
            callback.onFail(-1, String.valueOf(e.getMessage()));
        }
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
