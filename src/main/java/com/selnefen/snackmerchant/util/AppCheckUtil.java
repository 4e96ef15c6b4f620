/*
 * Static helpers that check for an app update, download the installer package and hand it to the
 * system installer. checkAppUpdate asks UpdateService and shows dialogs only when the check is not
 * silent. showUpdateDialog leads to prepareDownloadAPK, which streams the file on a background
 * thread into the app's external download folder while updating a progress dialog on the main
 * thread. installAPK first makes sure the app may install packages and otherwise sends the user to
 * the settings screen. The host activity must forward onActivityResult so the install resumes, and
 * onRequestPermissionsResult for the storage request code.
 */
package com.selnefen.snackmerchant.util;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.selnefen.snackmerchant.services.UpdateService;
import com.selnefen.snackmerchant.views.Dialog;
import com.selnefen.snackmerchant.views.LoadingDialog;
import com.pgyer.pgyersdk.model.CheckSoftModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AppCheckUtil {
    /**
     * Request code used for the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 10010;
    /**
     * Request code for the unknown-sources settings screen, checked in onActivityResult.
     */
    private static final int INSTALL_REQUEST_CODE = 10086;
    private static final String DOWNLOAD_URL = "";
    /**
     * Shared by the download, the install intent and the cleanup after a failed download, so all
     * three touch the same file. For example, package a.b.c gives a.b.c_install.apk.
     */
    private static final String APK_NAME = AppUtil.getPackageName() + "_install.apk";

    /**
     * Same as checkAppUpdate, but with no loading dialog and no result dialogs.
     */
    public static void checkSilentUpdate(Activity context) {
        checkAppUpdate(context, true);
    }

    public static void checkAppUpdate(Activity context, boolean isSilentCheck) {
        // The loading dialog is built even in silent mode, so both callbacks can dismiss it
        // without knowing whether it was shown.
        final LoadingDialog loadingDialog = new LoadingDialog(context).setMessage("正在检查更新...");
        if (!isSilentCheck) {
            loadingDialog.show();
        }

        UpdateService.checkAutoInstall(context, new UpdateService.Callback() {
            @Override
            public void onSuccess(CheckSoftModel data) {
                loadingDialog.dismiss();
                // When a new version exists, this callback shows nothing beyond dismissing the
                // loading dialog.
                if (!data.isBuildHaveNewVersion()) {
                    if (!isSilentCheck) {
                        new Dialog(context)
                                .setTitle("提示")
                                .setMessage("已是最新版本")
                                .setCancelable(false)
                                .show();
                    }

                }
            }

            @Override
            public void onFailure(String message) {
                loadingDialog.dismiss();
                // In silent mode a failure only dismisses the loading dialog, and the message is
                // dropped.
                if (!isSilentCheck) {
                    new Dialog(context)
                            .setTitle("检查更新失败")
                            .setMessage(message)
                            .setCancelable(false)
                            .setConfirmText("关闭")
                            .show();
                }
            }
        });
    }

    /**
     * Cancelable prompt whose confirm button starts the download. silentUpdate is passed through
     * and later decides whether installing starts at once or after a second prompt.
     */
    public static void showUpdateDialog(Context context, String title, String message, String url, boolean silentUpdate) {
        new Dialog(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setConfirmClickListener("更新", () -> prepareDownloadAPK(context, url, silentUpdate))
                .show();
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode) {
        // Back from the unknown-sources settings: installs only once the permission was granted
        if (requestCode == INSTALL_REQUEST_CODE && context.getPackageManager().canRequestPackageInstalls()) {
            installAPK(context);
        }
    }

    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // Only the storage request code is handled. grantResults[0] is read because only one
        // permission is requested under that code, and the length check covers a cancelled request
        // that returns an empty array.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Passing false means the package installs straight after downloading, without
                    // the extra prompt.
                    prepareDownloadAPK(context, DOWNLOAD_URL, false);
                } else {
                    Toast.makeText(context, "Permission denied to write to storage", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Without install permission, an Activity context is sent to the system screen for this
     * package and returns here through INSTALL_REQUEST_CODE. Any other context just returns, so
     * nothing installs.
     */
    private static void installAPK(Context context) {
        boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
        if (!hasInstallPermission) {
            if (context instanceof Activity) {
                Intent packageIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        .setData(Uri.parse(String.format("package:%s", context.getPackageName())));
                ((Activity) context).startActivityForResult(packageIntent, INSTALL_REQUEST_CODE);
            }
            return;
        }

        // Reads the file that prepareDownloadAPK wrote. NEW_TASK lets a non-Activity context start
        // the installer.
        File file = new File(getRootPath(context), APK_NAME);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A content URI from FileProvider replaces a file path. The authority must match a
        // provider declared in the manifest, and the read grant lets the installer open it.
        Uri contentUri = FileProvider.getUriForFile(context, "com.selnefen.snackmerchant.fileProvider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    private static void prepareDownloadAPK(Context context, String url, boolean silentUpdate) {
        // A non-Activity context returns at once, so no dialog is shown and nothing is downloaded.
        if (!(context instanceof Activity)) return;
        LoadingDialog dialog = new LoadingDialog(context).setMessage("下载中...");
        dialog.show();
        // Network and file work run on a background thread, and every dialog change is posted back
        // with runOnMainThread.
        ThreadUtil.runAsync(() -> {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // try-with-resources closes the response on every path, including the early return for
            // a missing body.
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    // A missing body only dismisses the dialog, with no error shown.
                    if (responseBody == null) {
                        ThreadUtil.runOnMainThread(dialog::dismiss);
                        return;
                    }
                    File file = new File(getRootPath(context), APK_NAME);
                    // contentLength is -1 when the server sends no length, which the check below
                    // relies on.
                    long totalBytes = responseBody.contentLength();
                    InputStream inputStream = responseBody.byteStream();
                    byte[] buffer = new byte[8 * 1024];
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        int bytesRead;
                        long totalBytesRead = 0;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, bytesRead);
                            totalBytesRead += bytesRead;
                            // Without a content length the message stays 下载中...
                            if (totalBytes > 0) {
                                // Multiplying before dividing in long arithmetic keeps the
                                // percentage from truncating to 0. For example, 3,000,000 of
                                // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25, shown as
                                // 下载中25%... A main-thread post is queued for each chunk of up to 8
                                // KB.
                                int progress = (int) (totalBytesRead * 100 / totalBytes);
                                ThreadUtil.runOnMainThread(() -> dialog.setMessage(String.format("下载中%s%%...", progress)));
                            }
                        }
                        fos.flush();
                        fos.close();
                        inputStream.close();
                        // A non-silent update installs at once, while a silent one first asks with
                        // a cancelable dialog.
                        ThreadUtil.runOnMainThread(() -> {
                            dialog.dismiss();
                            if (!silentUpdate) {
                                installAPK(context);
                            } else {
                                new Dialog(context)
                                        .setTitle("下载完成")
                                        .setMessage("是否安装")
                                        .setCancelable(true)
                                        .setConfirmClickListener(() -> installAPK(context))
                                        .show();
                            }
                        });
                    }
                } else {
                    // For an unsuccessful HTTP status, the dialog shows the response's text form,
                    // and nothing is written in this branch.
                    ThreadUtil.runOnMainThread(() -> {
                        dialog.dismiss();
                        new Dialog(context)
                                .setTitle("下载失败")
                                .setMessage(response.toString())
                                .show();
                    });
                }
            } catch (IOException e) {
                // A possibly partial file is deleted on any I/O error, so a truncated package is
                // not left under APK_NAME.
                new File(getRootPath(context), APK_NAME).delete();
                ThreadUtil.runOnMainThread(() -> {
                    dialog.dismiss();
                    new Dialog(context)
                            .setTitle("下载失败")
                            .setMessage(e.getMessage())
                            .show();
                });
                e.printStackTrace();
            }
        });
    }

    /**
     * App-specific external directory named download, created on first use. Downloading and
     * installing both call this, so they agree on where the file lives.
     */
    private static String getRootPath(Context context) {
        File filesDir = context.getExternalFilesDir("download");
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        return filesDir.getAbsolutePath();
    }


    private static void downloadApp(Context context, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("应用更新");
        request.setDescription("安装包下载中, 请稍候...");
        request.setDestinationInExternalPublicDir(getRootPath(context), APK_NAME);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long receivedDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == receivedDownloadId) {
                    installAPK(context);
                }
            }
        };

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(receiver, filter);
    }

    private static boolean checkWriteStorage(Activity context) {
        // 检查权限
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) { // 如果没有权限
            // 检查是否需要显示请求权限的原因
            ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // 请求权限
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }
}
