/*
 * Checks for app upgrades through UpgradeManager and reports the result to a Callback as a
 * CheckSoftModel, always on the main thread. The three public check methods differ only in the
 * flag: 0 only reports, while 1 and 2 also open AppCheckUtil's update dialog, with its last
 * argument true for 2. Two download paths share getApkFile's fixed file. showDownloadAlert
 * downloads through DownloadService with a progress popup and then calls install.
 * downloadUpdateFile streams over HttpURLConnection on a worker thread, posts progress
 * notifications, and passes the saved path to handler, which calls installAPK and stops the
 * service.
 */
package com.selnefen.snackmerchant.services;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.util.AppCheckUtil;
import com.selnefen.snackmerchant.util.AppUtil;
import com.selnefen.snackmerchant.util.ThreadUtil;
import com.selnefen.snackmerchant.views.ProgressHUD;
import com.selnefen.snackmerchant.views.ProgressLoadingView;
import com.lxj.xpopup.XPopup;
import com.pgyer.pgyersdk.model.CheckSoftModel;
import com.tencent.upgrade.bean.UpgradeStrategy;
import com.tencent.upgrade.core.UpgradeManager;
import com.tencent.upgrade.core.UpgradeReqCallbackForUserManualCheck;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
    public static String ignoreVersion = "";
    private static final String TAG = "UpdateService";
    /**
     * Serves as both the Handler message code and the notification id, so cancel(HANDLER_LABEL)
     * removes the download progress notification.
     */
    private static final int HANDLER_LABEL = 0;
    private static final String MESSAGES_CHANNEL = "messages";

    private HttpURLConnection connection;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;

    public interface Callback {
        void onSuccess(CheckSoftModel response);

        void onFailure(String msg);
    }

    public static void checkUpdate(Activity activity, Callback callBack) {
        checkUpdate(activity, 0, callBack);
    }

    public static void checkAutoInstall(Activity activity, Callback callBack) {
        checkUpdate(activity, 1, callBack);
    }

    public static void checkAndInstall(Activity activity, Callback callBack) {
        checkUpdate(activity,2, callBack);
    }

    /**
     * Exactly one of the three overrides answers each check, and every callback call is posted to
     * the main thread through ThreadUtil.
     */
    private static void checkUpdate(Activity activity, int flag, Callback callBack) {
        UpgradeManager.getInstance().checkUpgrade(false, null, new UpgradeReqCallbackForUserManualCheck() {
            @Override
            public void onReceivedNoStrategy() {
                super.onReceivedNoStrategy();
                // With a null callback, the no-update case does nothing. Otherwise the response
                // reports no new version and the installed version name from AppUtil.
                if(callBack == null) return;
                CheckSoftModel response = new CheckSoftModel();
                response.setBuildHaveNewVersion(false);
                response.setBuildVersion(AppUtil.getVersionName());
                ThreadUtil.runOnMainThread(() -> callBack.onSuccess(response));
            }

            @Override
            public void tryPopUpgradeDialog(UpgradeStrategy strategy) {
                CheckSoftModel response = new CheckSoftModel();
                response.setBuildHaveNewVersion(true);
                response.setBuildVersion(strategy.getApkBasicInfo().getVersionName());
                response.setDownloadURL(strategy.getApkBasicInfo().getDownloadUrl());
                response.setBuildUpdateDescription(strategy.getClientInfo().getDescription());
                // The numeric build number becomes a string, for example 57 becomes "57".
                response.setBuildVersionNo(String.valueOf(strategy.getApkBasicInfo().getBuildNo()));

                ThreadUtil.runOnMainThread(() -> {
                    if (callBack != null) {
                        callBack.onSuccess(response);
                    }
                    // The callback always runs before the dialog. Flag 0 stops here, flag 1 shows
                    // the dialog with false and flag 2 shows it with true.
                    if (flag == 0) return;
                    AppCheckUtil.showUpdateDialog(activity, "更新提示",
                            String.format("发现新版本(%s), 是否安装更新?", strategy.getApkBasicInfo().getVersionName()),
                            response.getDownloadURL(),
                            flag == 2);
                });
            }

            @Override
            public void onFail(int errCode, String msg) {
                super.onFail(errCode, msg);
                // Only msg reaches the callback; errCode goes no further than super.
                if (callBack != null) {
                    ThreadUtil.runOnMainThread(() -> callBack.onFailure(msg));
                }
            }
        });
    }

    /**
     * The Handler is built with the thread that constructs the service, so installAPK runs there
     * rather than on the download thread. Returning false lets Handler.handleMessage also run,
     * which has no override here.
     */
    Handler handler = new Handler(msg -> {
        if (msg.what == HANDLER_LABEL) {
            Object obj = msg.obj;
            if (obj instanceof String) {
                installAPK((String) obj);
            }
        }
        return false;
    });

    /**
     * apk文件下载完成,直接通过隐式方式安装应用
     */
    private void installAPK(String path) {
        try {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setFlags replaces every flag set so far, which removes the read grant added above;
            // that is why the grant is added again after the content Uri is built.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority string must match a FileProvider declared for the app. Without it,
            // getUriForFile throws, and the catch below only logs.
            Uri uri = FileProvider.getUriForFile(this, "com.selnefen.snackmerchant.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            Log.e(TAG, "installAPK: " + uri);
            startActivity(intent);
            // The progress notification is removed and the service stops only after the installer
            // activity starts without throwing.
            notificationManager.cancel(HANDLER_LABEL);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same as installAPK but with a caller-supplied context, and it neither cancels a
     * notification nor stops a service. showDownloadAlert uses it.
     */
    private static void install(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileProvider.getUriForFile(context, "com.selnefen.snackmerchant.fileProvider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        Log.e(TAG, "installAPK: " + uri);
        context.startActivity(intent);
    }

    private static File getApkFile(Context context) {
        // The app-specific external files directory is used; mkdirs does nothing if it exists. The
        // fixed name means each download overwrites the previous apk.
        File downloadDir = new File(context.getExternalFilesDir(null).getPath());
        downloadDir.mkdirs();
        return new File(downloadDir, "com.selnefen.snackmerchant.apk");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both null checks let a missing intent or missing extras pass without throwing.
        Bundle b = intent == null ? null : intent.getExtras();
        String url = b == null ? null : b.getString("FileSrc");
        return super.onStartCommand(intent, flags, startId);
    }

    private static void showDownloadAlert(Activity activity, String downloadURL) {
        // One-element arrays let the download callbacks share and change state that a lambda could
        // not reassign. shown makes the popup appear once, on the first progress report.
        ProgressLoadingView[] progressView = new ProgressLoadingView[]{new ProgressLoadingView(activity)};
        boolean[] shown = new boolean[]{false};
        File downloadFile = getApkFile(activity);
        DownloadService.downloadFile(activity, downloadURL, downloadFile.getName(),
                null, 20000,
                downloadFile.getParentFile(),
                (bytesCompleted, totalBytes, isCompleted) -> {
                    // Multiplying before dividing keeps integer precision; 512000 of 2048000 bytes
                    // gives 51200000 / 2048000 = 25.
                    int progress = (int) (bytesCompleted * 100 / totalBytes);
                    if (!shown[0]) {
                        new XPopup.Builder(activity)
                                .dismissOnTouchOutside(false)
                                .dismissOnBackPressed(false)
                                .asCustom(progressView[0])
                                .show();
                        shown[0] = true;
                    }
                    progressView[0].setProgress(progress);
                }, new DownloadService.DownloadListener() {
                    @Override
                    public void onSuccess(File file) {
                        // The popup is dismissed on both outcomes before the install starts or the
                        // error is shown.
                        progressView[0].dismiss();
                        UpdateService.install(activity, file.getAbsolutePath());
                    }

                    @Override
                    public void onFailure(String msg) {
                        progressView[0].dismiss();
                        ProgressHUD.showError(activity, msg);
                    }
                });
    }

    private void downloadUpdateFile(String apkUrl) {
        try {
            ProgressHUD.showToast(this, "新版本后台更新中...");
            // This must run before the worker thread starts, because it assigns
            // notificationManager, which the progress loop uses.
            createMessageNotificationChannel();
            builder = new NotificationCompat.Builder(this, MESSAGES_CHANNEL);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("更新APP")
                    .setContentText("正在下载")
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);

            // 允许在主线程发起网络连接
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            URL url = new URL(apkUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(50000);
            // Asking for an uncompressed body makes getContentLength match the bytes actually
            // read, so the percentage reaches 100.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();

            new Thread(() -> {
                InputStream in = null;
                BufferedOutputStream out = null;
                try {
                    int response = connection.getResponseCode();
                    // A non-200 response ends the thread with no notification change and no
                    // install; the finally block has no streams to close.
                    if (response != HttpURLConnection.HTTP_OK) {
                        return;
                    }

                    in = new BufferedInputStream(connection.getInputStream());
                    File destination = getApkFile(UpdateService.this);
                    if (!destination.exists()) destination.createNewFile();
                    // FileOutputStream truncates an existing file, so stale bytes from an earlier
                    // download are not kept.
                    out = new BufferedOutputStream(new FileOutputStream(destination));
                    byte[] buffer = new byte[8192];
                    int len = 0;
                    int fileLength = -1;
                    int progress = 0;
                    // A length of -1 means the size is unknown, so the loop writes without any
                    // progress updates.
                    fileLength = connection.getContentLength();
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        progress += len;
                        // 更新进度
                        if (fileLength > 0) {
                            // The float division keeps fractions that int division would lose;
                            // 3000000 of 12000000 bytes gives 0.25, which becomes 25. A
                            // notification goes out for every chunk, and setOnlyAlertOnce keeps
                            // the updates from alerting again.
                            int p = (int) ((progress / (float) fileLength) * 100);
                            builder.setProgress(100, p, false);
                            builder.setContentText("下载" + p + "%");
                            notificationManager.notify(HANDLER_LABEL, builder.build());
                        }
                    }

                    // 下载完成
                    builder.setStyle(new NotificationCompat.BigTextStyle()
                            .bigText("下载完成"));
                    notificationManager.notify(HANDLER_LABEL, builder.build());

                    String absolutePath = destination.getAbsolutePath();
                    Log.e(TAG, "下载路径:" + absolutePath);
                    // 下载完成后消息发给handler并且在自动安装
                    Message message = new Message();
                    message.what = HANDLER_LABEL;
                    message.obj = absolutePath;
                    // Sending the path through handler moves the install off the worker thread.
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Each stream is closed in its own try, so a failure closing one does not skip
                    // the other.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void createMessageNotificationChannel() {
        String name = getString(R.string.app_name);
        // Creating a channel whose id already exists does not make a second channel, so repeated
        // downloads reuse "messages".
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(MESSAGES_CHANNEL, name, importance);
        // Register the channel with the system.

        notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
}
