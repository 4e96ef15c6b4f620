/*
 * Downloads files over HTTP in two ways. The static downloadFile overloads all pass into the
 * widest one. After PermissionsManage reports success, that overload fetches the URL with an
 * OkHttp call, writes the body into a folder (by default the DOWNLOAD_DIR subfolder of the public
 * Download directory) and reports to DownloadListener through ThreadUtil.runOnMainThread. The
 * static download method instead creates an empty target file, packs URL, path, name and headers
 * into an Intent and starts this service. onStartCommand unpacks them, and the private
 * downloadFile streams the bytes on a new thread with HttpURLConnection while updating a
 * notification; at the end a Handler message carries the file to handleFile, which opens it and
 * clears the notification.
 */
package com.selnefen.snackmerchant.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.interceptor.DownloadProgressInterceptor;
import com.selnefen.snackmerchant.util.FileUtil;
import com.selnefen.snackmerchant.util.ObjectUtil;
import com.selnefen.snackmerchant.util.PermissionsManage;
import com.selnefen.snackmerchant.util.StringTool;
import com.selnefen.snackmerchant.util.ThreadUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadService extends Service {

    /**
     * Built while the service is constructed, using the constructor without a Looper, so it binds
     * to the looper of the creating thread. This lets the worker thread in the private
     * downloadFile hand the finished file over through it. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private final Handler downloadHandler = new Handler(msg -> {

        switch (msg.what) {
            case HANDLER_LABEL:
                // Only File payloads are acted on; any other object sent under the same what is
                // dropped.
                if (msg.obj instanceof File) {
                    handleFile((File) msg.obj);
                }
                break;
        }

        return false;
    });

    /**
     * 下载文件到指定目录
     * @param activity
     * @param fileUrl
     * @param folderDir
     * @param listener
     */
    public static void downloadFile(Activity activity, String fileUrl, File folderDir, DownloadListener listener) {

        // Delegates with no file name, no headers and a timeout of 0, so the widest overload
        // applies its own choices; no progress listener is attached.
        downloadFile(activity, fileUrl, null, null, 0, folderDir, null, listener);
    }

    /**
     * 下载文件到Download目录
     * @param activity
     * @param fileUrl
     * @param fileName
     * @param headers
     * @param timeout
     * @param progressListener
     * @param resultCallback
     */
    public static void downloadFile(Activity activity, String fileUrl, String fileName,
                                    JSONObject headers, int timeout, ProgressListener progressListener, DownloadListener resultCallback) {
        // A null folderDir makes the widest overload save under the DOWNLOAD_DIR subfolder of the
        // public Download directory.
        downloadFile(activity, fileUrl, fileName, headers, timeout, null, progressListener, resultCallback);
    }

    /**
     * 下载文件到指定目录
     *
     * @param activity         Activity上下文
     * @param folderDir        下载文件存储目录，为空则存到Download目录
     * @param fileUrl          文件下载链接
     * @param headers          请求头
     * @param fileName         下载文件名称，为空则自动生成
     * @param timeout          请求超时，单位为秒
     * @param progressListener ProgressListener
     * @param resultCallback   结果回调
     */
    public static void downloadFile(Activity activity, String fileUrl, String fileName,
                                    JSONObject headers, int timeout, File folderDir, ProgressListener progressListener, DownloadListener resultCallback) {

        // The URL is screened before any permission prompt; a rejected URL fails at once on the
        // calling thread.
        if (!StringTool.checkIsHttp(fileUrl)) {
            resultCallback.onFailure("url 错误");
            return;
        }
        new PermissionsManage(activity, new PermissionsManage.PermissionsListener() {
            @Override
            public void onSuccess() {
                File saveFileDir = folderDir;
                if (saveFileDir == null) {
                    saveFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DOWNLOAD_DIR);
                }
                if (!saveFileDir.exists()) {
                    saveFileDir.mkdirs();
                }

                // The timeout is in seconds, with 600 handed to ObjectUtil.onDefaultValue as the
                // fallback. Only the connect timeout is set here.
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .connectTimeout(ObjectUtil.onDefaultValue(timeout, 600), TimeUnit.SECONDS);
                if (progressListener != null) {
                    // The interceptor is added only when a listener exists, and it receives the
                    // listener's onProgress as a method reference.
                    builder.addNetworkInterceptor(new DownloadProgressInterceptor(progressListener::onProgress));
                }

                OkHttpClient okHttpClient = builder.build();
                Map<String, String> headersMap = new HashMap<>();
                if (headers != null) {
                    // Each value becomes text through %s, so a number 30 becomes 30 and a nested
                    // object becomes its toString form.
                    headers.forEach((key, value) -> headersMap.put(key, String.format("%s", value)));
                }
                // Copied into an effectively final local because the anonymous Callback cannot
                // capture saveFileDir, which may be reassigned above.
                File finalSaveFileDir = saveFileDir;
                okHttpClient.newCall(new Request.Builder()
                        .url(fileUrl)
                        .headers(Headers.of(headersMap))
                        .build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Network errors such as timeouts end here on an OkHttp thread, so the
                        // report is moved to the main thread.
                        if (resultCallback != null) {
                            ThreadUtil.runOnMainThread(() -> resultCallback.onFailure(e.getMessage()));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {

                        // Non-2xx responses are closed before reporting so the connection is
                        // released; message() is the HTTP reason phrase.
                        if (!response.isSuccessful()) {
                            response.close();
                            ThreadUtil.runOnMainThread(() -> resultCallback.onFailure(response.message()));
                            return;
                        }
                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            ThreadUtil.runOnMainThread(() -> resultCallback.onFailure(response.message()));
                            return;
                        }

                        InputStream inputStream = null;
                        BufferedInputStream bis = null;
                        BufferedOutputStream bos = null;
                        try {
                            inputStream = responseBody.byteStream();
                            bis = new BufferedInputStream(inputStream);
                            // An empty name is replaced by one that FileUtil derives from the URL,
                            // with download as the last fallback.
                            String saveFileName = fileName;
                            if (TextUtils.isEmpty(saveFileName)) {
                                saveFileName = ObjectUtil.onDefaultValue(new FileUtil(activity).getFilename(fileUrl), "download");
                            }
                            // A name that resolves outside the folder makes resolveInDir throw,
                            // and the catch below reports that as a failure.
                            File file = resolveInDir(finalSaveFileDir, saveFileName);
                            if (!file.exists()) {
                                // An existing file is kept, but the FileOutputStream below is
                                // opened without append, so its old content is overwritten.
                                file.createNewFile();
                            }
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            // Copies in 8 KB chunks (1024 * 8 = 8192 bytes) until read returns -1
                            // at end of stream.
                            byte[] bytes = new byte[1024 * 8];
                            int len;
                            while ((len = bis.read(bytes)) != -1) {
                                bos.write(bytes, 0, len);
                            }
                            // Flushed before onSuccess is posted so the buffered tail is in the
                            // file when the callback sees it.
                            bos.flush();
                            if (resultCallback != null) {
                                ThreadUtil.runOnMainThread(() -> resultCallback.onSuccess(file));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (resultCallback != null) {
                                ThreadUtil.runOnMainThread(() -> resultCallback.onFailure(e.getMessage()));
                            }
                        } finally {
                            // Closing bis also closes the response body stream it wraps.
                            try {
                                if (bis != null) {
                                    bis.close();
                                }
                                if (bos != null) {
                                    bos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                if (resultCallback != null) {
                                    ThreadUtil.runOnMainThread(() -> resultCallback.onFailure(e.getMessage()));
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(boolean status) {
                // The dismiss listener runs however the dialog closes, including after the
                // settings button, so the failure is always reported.
                new AlertDialog.Builder(activity).setMessage("需要存储相关权限")
                        .setPositiveButton("确定", (dialog, which) -> {
                            PermissionsManage.openSetting(activity);
                        }).setOnDismissListener(dialog -> {
                    if (resultCallback != null) {
                        resultCallback.onFailure("没有权限");
                    }
                }).create().show();
            }
        }).check(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restart of the sticky service brings a null intent, which starts no download. With
        // extras, targetFile is assumed present; a missing targetFile would make new File(null) throw.
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (bundle == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // These keys match the extras put by download(); headers arrives as a JSON string.
        String fileUrl = bundle.getString("fileUrl");
        String targetFile = bundle.getString("targetFile");
        String fileName = bundle.getString("fileName");
        String headers = bundle.getString("headers");
        JSONObject headerObject = null;
        try {
            // A null or malformed headers string leaves headerObject null, so the download runs
            // with no extra headers.
            headerObject = JSONObject.parseObject(headers);
        } catch (Exception ignored) {
        }
        // fastjson's JSONObject is a Map<String, Object>, so it fits the private downloadFile
        // directly.
        downloadFile(fileUrl, fileName, headerObject, new File(targetFile));

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载文件并打开
     * @param activity
     * @param url
     * @param headers
     * @param listener
     */
    public static void download(Activity activity, String url, String fileName, Map<String, Object> headers, DownloadListener listener) {

        new PermissionsManage(activity, new PermissionsManage.PermissionsListener() {

            @Override
            public void onSuccess() {
                try {
                    // ObjectUtil.onDefaultValue chooses between the given fileName and a name
                    // FileUtil derives from the URL.
                    String saveFileName = ObjectUtil.onDefaultValue(fileName, new FileUtil(activity).getFileName(url));
                    File saveFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DOWNLOAD_DIR);
                    if (!saveFileDir.exists()) {
                        saveFileDir.mkdirs();
                    }
                    // Same containment check as the OkHttp path; a bad name throws and reaches
                    // listener.onFailure.
                    File file = resolveInDir(saveFileDir, saveFileName);
                    if (!file.exists()) {
                        // The empty file is created here so its absolute path can be passed to the
                        // service and to the listener.
                        file.createNewFile();
                    }
                    Intent intent = new Intent(activity, DownloadService.class);
                    intent.putExtra("fileUrl", url);
                    intent.putExtra("targetFile", file.getAbsolutePath());
                    intent.putExtra("fileName", saveFileName);
                    // Headers cross the Intent as a JSON string and are parsed back in
                    // onStartCommand.
                    intent.putExtra("headers", JSONObject.toJSONString(headers));
                    activity.startService(intent);
                    if (listener != null) {
                        // onSuccess fires as soon as the service is started, before any byte
                        // arrives; completion shows only in the notification and in the file being
                        // opened.
                        listener.onSuccess(file);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailure(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(boolean status) {
                new AlertDialog.Builder(activity).setMessage("需要存储权限")
                        .setPositiveButton("确定", (dialog, which) -> {
                            PermissionsManage.openSetting(activity);
                        }).setOnDismissListener(dialog -> {
                    if (listener != null) {
                        listener.onFailure("没有权限");
                    }
                }).create().show();
            }
        }).check(true);
    }

    /**
     * Channel id shared by createMessageNotificationChannel and the NotificationCompat builder;
     * both must match for the notification to post on that channel.
     */
    private static final String MESSAGES_CHANNEL = "messages";

    /**
     * Joined as a child of the public Download directory; the File(parent, child) constructor
     * absorbs the leading separator.
     */
    private static final String DOWNLOAD_DIR = "/嵊州小吃";

    /**
     * Used both as the Handler message what and as the notification id, so every download shares
     * notification 0.
     */
    private static final int HANDLER_LABEL = 0;

    /**
     * Assigned in createMessageNotificationChannel; handleFile and the worker thread rely on that
     * having run first.
     */
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only through
        // startService.
        return null;
    }

    /**
     * Joins name to dir and checks that the canonical path stays inside dir. With dir
     * /sdcard/Download/X and name a.apk, the path starts with /sdcard/Download/X/ and the file is
     * returned. With ../a.apk it resolves to /sdcard/Download/a.apk and an IOException is thrown.
     * The trailing separator on base stops a sibling folder such as X2 from passing the prefix
     * test.
     */
    private static File resolveInDir(File dir, String name) throws IOException {
        File file = new File(dir, File.separator + name);
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("文件名错误: " + name);
        }
        return file;
    }

    private void handleFile(File file) {
        // Runs on the Handler's thread after the worker finishes, then removes the shared
        // notification 0.
        new FileUtil(this).openFile(file);
        notificationManager.cancel(HANDLER_LABEL);
    }

    private void downloadFile(String url, String fileName, Map<String, Object> headers, File targetFile) {
        try {
            // Must run first: it creates the channel and assigns notificationManager, which the
            // worker thread uses.
            createMessageNotificationChannel();
            // The notification id is HANDLER_LABEL, so each new download replaces the previous
            // one's notification. Each download keeps its own builder and connection.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, MESSAGES_CHANNEL);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(fileName)
                    .setContentText("正在下载")
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);

            // The connection is made on the worker thread, never on the main thread.
            new Thread(() -> {
                InputStream inputStream = null;
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                try {
                    URL fileUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();
                    connection.setRequestMethod("GET");
                    // The read timeout is 50000 ms, or 50 seconds; no connect timeout is set here.
                    connection.setReadTimeout(50000);
                    // identity asks the server not to compress the body. Caller headers are set
                    // after it, so a caller header of the same name replaces it.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    if (headers != null) {
                        for (String key : headers.keySet()) {
                            connection.setRequestProperty(key, String.format("%s", headers.get(key)));
                        }
                    }
                    connection.connect();
                    // Any status other than 200 fails the download like a network error.
                    if (connection.getResponseCode() == 200) {
                        inputStream = connection.getInputStream();
                        bis = new BufferedInputStream(inputStream);
                        bos = new BufferedOutputStream(new FileOutputStream(targetFile));
                        byte[] bytes = new byte[1024 * 8];
                        int len;
                        int sum = 0;
                        // getContentLength returns -1 when the length is unknown, and then no
                        // progress updates are posted.
                        long total = connection.getContentLength();
                        while ((len = bis.read(bytes)) != -1) {
                            bos.write(bytes, 0, len);
                            sum += len;
                            if (total > 0) {
                                // Floats avoid integer division: 4096 of 16384 bytes gives 0.25 *
                                // 100 = 25, shown as 25%. A notification is posted after every
                                // chunk, and setOnlyAlertOnce keeps these from alerting again.
                                int progress = (int) (((float) sum / (float) total) * 100);
                                builder.setProgress(100, progress, false);
                                builder.setContentText(progress + "%");
                                notificationManager.notify(HANDLER_LABEL, builder.build());
                            }
                        }
                        bos.flush();
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText("下载完成,点击打开"));
                        notificationManager.notify(HANDLER_LABEL, builder.build());
                        Message message = new Message();
                        message.obj = targetFile;
                        message.what = HANDLER_LABEL;
                        // Sent to downloadHandler so the file is opened on the Handler's thread
                        // rather than on this worker.
                        downloadHandler.sendMessage(message);
                    } else {
                        // Any non-200 code, including other 2xx codes, becomes an IOException
                        // carrying code and reason, such as 404 Not Found.
                        throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The notification tells of the failure and the partial file is removed.
                    targetFile.delete();
                    // setProgress(0, 0, false) removes the progress bar.
                    builder.setProgress(0, 0, false).setContentText("下载失败");
                    notificationManager.notify(HANDLER_LABEL, builder.build());
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            // Catches errors from channel or builder setup; errors on the worker thread are
            // handled inside it.
            e.printStackTrace();
        }
    }

    private void createMessageNotificationChannel() {

        CharSequence name = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // IMPORTANCE_HIGH lets the notification pop up; creating a channel with an id that already
        // exists does not duplicate it.
        NotificationChannel notificationChannel = new NotificationChannel(MESSAGES_CHANNEL, name, importance);

        notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Result contract for both entry points. For download(), onSuccess means the service was
     * started; for downloadFile, it means the body was written.
     */
    public interface DownloadListener {
        void onSuccess(File file);

        void onFailure(String msg);
    }

    /**
     * Progress contract handed to DownloadProgressInterceptor; only the OkHttp path reports
     * through it.
     */
    public interface ProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean done);
    }
}
