/*
 * Moves files between Android storage and a JavaScript layer that names them by https URLs whose
 * host is the js_bridge_name string resource. A picked file goes from chooseFile through the
 * system picker to onActivityResult, then to getFileInfo and a copyToCacheDir overload. That
 * overload copies the bytes into a new tmp/<uuid> folder under the app data dir and returns a
 * FileInfo carrying the bridge URL. jsFile2AndroidFile and parseUri map such URLs back to local
 * paths, checking fileInfoMap, which createFileInfo fills, first. The host must forward its
 * onActivityResult here, and picking needs an Activity context.
 */
package com.selnefen.snackmerchant.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.views.ProgressHUD;
import com.lxj.xpopup.XPopup;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.FileSystemException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class FileUtil {

    public interface OnPermissionListener
    {
        void  run(boolean isSuccess);
    }

    /**
     * path is the bridge URL, size is the byte count of the stored copy, and mimeType is resolved
     * from the file extension.
     */
    public static class FileInfo implements Serializable
    {
        public String path;   // https://{js_bridge_name}/.../filename
        public long size;
        public String name;
        public String mimeType;
    }

    /**
     * chooseFile sets this and onActivityResult uses it, so a second chooseFile replaces the first
     * caller's listener.
     */
    private OnChooseListener chooseListener;
    private final Context activity;
    /**
     * Maps bridge URLs issued by createFileInfo to absolute local paths. Their uuid path segment
     * does not match where the file really lives, so lookups must try this map before rebuilding a
     * path.
     */
    private final Map<String, String> fileInfoMap = new HashMap<>();

    public static final int REQUEST_CODE_CHOOSE_FILE = 1000;
    public static final int PERMISSION_REQUEST_CODE = 900;

    public FileUtil(Context activity) {
        this.activity = activity;
    }

    /**
     * 弹窗选择文件
     */
    public void chooseFile(String[] accept, OnChooseListener listener) {

        // The listener is stored before the permission check so that onActivityResult can reach it
        // later.
        this.chooseListener = listener;
        checkPermission(isSuccess -> {
            if (isSuccess) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

                // With no types or several types the picker gets a wildcard, and with several
                // types EXTRA_MIME_TYPES narrows the choice. Exactly one type is set directly.
                if (accept == null || accept.length != 1) {
                    intent.setType("*/*");
                    if (accept != null && accept.length > 1)
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, accept);
                } else {

                    intent.setType(accept[0]);
                    for (String string : accept) {

                        intent.setType(string);
                    }
                }
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                // checkPermission only calls back for an Activity context. Otherwise it shows an
                // error and never calls back, so the listener gets no result.
                try {
                    if (activity instanceof Activity) {
                        ((Activity)activity).startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE);
                    }
                } catch (Exception ex) {
                    if (listener != null)
                        listener.failure(ex.getMessage());
                }
            } else {
                if (listener != null)
                    listener.failure("无存储权限");
            }
        });
    }

    /**
     * Success reports true. On failure a dialog offers the settings screen, and false is reported
     * when the dialog is dismissed, whichever way it closes.
     */
    private void checkPermission(OnPermissionListener permissionListener) {
        if (!(activity instanceof Activity)){
            ProgressHUD.showError(activity, "activity must instanceof Activity");
            return;
        }
        Activity activity = (Activity) this.activity;
        PermissionsManage permissionsManage = new PermissionsManage(activity, new PermissionsManage.PermissionsListener() {
            @Override
            public void onSuccess() {
                if (permissionListener != null) {
                    permissionListener.run(true);
                }
            }

            @Override
            public void onFailure(boolean isDenied) {
                new AlertDialog.Builder(activity)
                        .setMessage("需要存储和相机相关权限")
                        .setPositiveButton("确定", (dialog, which) -> PermissionsManage.openSetting(activity))
                        .setOnDismissListener((dialog)-> {
                            if (permissionListener != null) permissionListener.run(false);
                        }).create().show();
            }
        });
        permissionsManage.check(true);
    }




    /**
     * 通过URI获取文件基本信息
     */
    public FileInfo getFileInfo(Uri uri, String filename) throws Exception {

        if (uri == null)
            throw new Exception("文件地址不能为空");

        // A file URI is copied straight from its path. A null scheme throws NullPointerException
        // here.
        if (Objects.requireNonNull(uri.getScheme()).equalsIgnoreCase("file"))
            return copyToCacheDir(new File(uri.getPath()), filename);

        if (!uri.getScheme().equalsIgnoreCase("content"))
            throw new Exception("无法处理此文件");

        // The provider's display name is only queried when the caller gives no name.
        if (TextUtils.isEmpty(filename)) {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                filename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
            if (cursor != null)
                cursor.close();
        }

        // The fallback name is a uuid, with an extension guessed from the URI text: "video" is
        // checked before "image". Any other URI gets no extension, so getMimeType falls back to
        // application/octet-stream.
        if (TextUtils.isEmpty(filename)) {
            filename = getUUID();
            if (uri.toString().contains("video"))
                filename = filename + ".mp4";
            else if (uri.toString().contains("image"))
                filename = filename + ".jpeg";
        }

        AssetFileDescriptor descriptor = activity.getContentResolver().openAssetFileDescriptor(uri, "r");
        // The descriptor's stream is closed by the try-with-resources in copyToCacheDir.
        return copyToCacheDir(descriptor.createInputStream(), filename);
    }

    // 文件回调
    public interface OnChooseListener {
        void success(FileInfo info);
        void failure(String error);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode != REQUEST_CODE_CHOOSE_FILE)
            return;
        if (chooseListener == null) return;

         // Cancellation is handled before data is read.
         if (resultCode == Activity.RESULT_CANCELED) {     // 用户取消
             chooseListener.failure("用户取消");
             return;
        }

        Uri uri = data.getData();
        if (uri == null) {        // 无效文件
            chooseListener.failure("无效文件");
            return;
        }

        try {
            // Passing null for the name makes getFileInfo take it from the provider's display
            // name.
            FileInfo info = getFileInfo(uri, null);
            chooseListener.success(info);
        } catch (Exception ex) {
            chooseListener.failure(ex.getMessage());
        }
    }

    /**
     *
     * @return 本机根目录， 方便拼路径
     */
    public String getRootPath() {
        // Every tmp path and every rebuilt bridge path resolves under the app's private data
        // directory.
        return activity.getDataDir().getPath();
    }

    public String jsFile2AndroidFile(String url) {

        if (TextUtils.isEmpty(url))
            return null;

        String filePath = fileInfoMap.get(url);
        if (filePath != null)
            return filePath;

        Uri uri = Uri.parse(url);
        if (!Objects.equals(uri.getScheme(), "https") ||
                !Objects.equals(uri.getHost(), activity.getString(R.string.js_bridge_name)))
            return null;

        return getRootPath() + uri.getPath();
    }

    public Uri parseUri(String filePath) throws Exception {

        if (TextUtils.isEmpty(filePath))
            throw new Exception("文件地址不能为空");

        Uri uri = Uri.parse(filePath);
        // Strings that are not bridge URLs are returned as parsed, so plain paths and other
        // schemes pass through unchanged.
        if (Objects.equals(uri.getHost(), activity.getString(R.string.js_bridge_name))) {
            String androidPath = jsFile2AndroidFile(filePath);
            if (TextUtils.isEmpty(androidPath))
                throw new Exception("本地文件不存在");
            uri = Uri.parse(androidPath);
        }
        return uri;
    }

    public String getFilename(String filePath) throws Exception {

        Uri uri = parseUri(filePath);
        return new File(uri.getPath()).getName();
    }

    /**
     * 获取文件名
     */
    public String getFileName(String urlStr) {
        if (TextUtils.isEmpty(urlStr)) return null;
        try {
            return getFilename(urlStr);
        }
        catch (Exception e) {}
        // Reached only when getFilename throws, such as for a URI with no path. It takes the text
        // after the last slash before any query, so "a/b/c.txt?x" gives "c.txt".
        String[] strAry = urlStr.split("\\?");
        if (strAry.length == 0) return null;
        strAry = strAry[0].split("/");
        if (strAry.length == 0) return null;
        return strAry[strAry.length-1];
    }

    // File to Base64 String
    private String encodeFileToBase64Binary(File file) throws IOException {

        // The whole file is loaded into one array, and NO_WRAP produces Base64 text with no line
        // breaks.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
        buf.read(bytes, 0, bytes.length);
        buf.close();
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private long getFileSize(File file) throws Exception{
        long size = 0;
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                // The stream's available() count is taken as the size, and a missing file gives 0.
                size = fis.available();
            }
        }
        return size;
    }


    public String getMimeType(String path) {

        // The extension is looked up in MimeTypeMap, with the content resolver as a second source.
        // An unknown type ends as application/octet-stream.
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType;
        if (ext != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        else {
            Uri uri = Uri.fromFile(new File(path));
            mimeType = activity.getContentResolver().getType(uri);
        }

        if(mimeType == null) mimeType = "application/octet-stream";
        return mimeType;
    }

    /**
     * 清空缓存目录
     */
    public boolean clearCacheDir() {
        // Deletes every copy made by copyToCacheDir, so bridge URLs already handed out for them
        // stop resolving. The result reflects only the deletion of the tmp folder itself.
        File dir = new File(getRootPath() + "/tmp");
        return deleteDir(dir);
    }

    private boolean deleteDir(File dir) {
        // Children are removed depth-first, because a directory must be empty before delete
        // succeeds. listFiles returns null for plain files, which ends the recursion.
        File[] files = dir.listFiles();
        if (files != null) for (File file : files) deleteDir(file);
        return dir.delete();
    }


    /**
     * file 拷贝到缓存目录
     */
    public FileInfo copyToCacheDir(File file, String filename) throws Exception {
        if (!file.exists())
            throw new FileNotFoundException("File Not Found");
        if (TextUtils.isEmpty(filename)) filename = file.getName();
        return copyToCacheDir(new FileInputStream(file), filename);
    }

    /**
     * bitmap 拷贝到缓存目录
     */
    public FileInfo copyToCacheDir(Bitmap bitmap, String filename) throws Exception {

        if (TextUtils.isEmpty(filename))
            filename = getUUID() + ".jpg";

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The JPEG is encoded at quality 100 and held in memory in full before it is copied.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream); // 质量100
        InputStream is = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());

        return copyToCacheDir(is, filename);
    }

    /**
     * stream 拷贝到缓存目录
     */
    public FileInfo copyToCacheDir(InputStream inputStream, String filename) throws Exception {

        if (inputStream == null)
            throw new FileNotFoundException("File Not Found");
        if (TextUtils.isEmpty(filename))
            throw  new NullPointerException("Filename Not be null");

        // A fresh uuid folder for each copy keeps files with the same name from overwriting each
        // other.
        String uuid = getUUID();
        String tmpDir = "/tmp/" + uuid + "/";

        String rootDir = getRootPath();
        File tmpFolder = new File(rootDir + tmpDir);
        if (!tmpFolder.exists() && !tmpFolder.mkdirs())
            throw new FileSystemException("文件创建失败");
        File parentFolder = tmpFolder;
        // getName strips any directory part, so "../x/a.png" becomes "a.png". The canonical-path
        // test then throws unless the target sits directly inside the new folder.
        filename = new File(filename).getName();
        String path = tmpDir + filename;
        tmpFolder = new File(rootDir + path);
        if (!tmpFolder.getCanonicalPath().startsWith(parentFolder.getCanonicalPath() + File.separator))
            throw new FileSystemException("文件创建失败");

        // 出错时也关闭两个流
        try (InputStream in = inputStream; FileOutputStream fos = new FileOutputStream(tmpFolder)) {
            //定义缓存的字节长度用户缓存
            byte[] bytes = new byte[8192];
            int len;
            while ((len = in.read(bytes))!=-1){
                fos.write(bytes, 0, len);
            }
            fos.flush();
        }

        FileInfo info = new FileInfo();
        // The URL path equals the path below the data dir, which lets jsFile2AndroidFile map it
        // back by prefixing getRootPath.
        info.path = "https://" + activity.getString(R.string.js_bridge_name) + path;
        info.size = getFileSize(tmpFolder);
        info.name = filename;
        info.mimeType = getMimeType(tmpFolder.getPath());
        return info;
    }

    // 分享
    public void shareFile(File file) {

        // getUriForFile throws IllegalArgumentException for files outside the paths configured for
        // this provider authority.
        Uri shareUri = getContentUri(file);
        String type = activity.getContentResolver().getType(shareUri);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType(type);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        activity.startActivity(Intent.createChooser(shareIntent, file.getName()));
    }

    // 获取provider 路径
    public Uri getContentUri(File file) {
        return FileProvider.getUriForFile(activity, "com.selnefen.snackmerchant.fileProvider", file);
    }

    // 打开默认应用程序
    public void openFile(String filePath) throws Exception {

        // Bridge URLs are resolved to local paths first through parseUri.
        Uri uri = parseUri(filePath);
        openFile(new File(uri.getPath()));
    }

    // 打开默认应用程序
    public void openFile(File file) {

        Uri shareUri = getContentUri(file);
        String type = activity.getContentResolver().getType(shareUri);

        Intent shareIntent = new Intent(Intent.ACTION_VIEW);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setDataAndType(shareUri, type);
        activity.startActivity(shareIntent);
    }

    // 打开下载页面
    public void openDownloadFolder() {
        Uri shareUri = getContentUri(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(shareUri, "*/*");
        activity.startActivity(intent);
    }

    // 打开文件所在目录
    public void openFileFolder(File file) {
        Uri shareUri = getContentUri(file.getParentFile());
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(shareUri, "*/*");
        activity.startActivity(intent);
    }

    // 显示文件菜单
    public void showFileAction(File file) {
        new XPopup.Builder(activity)
                .asBottomList(file.getName(), new String[]{
                        "打开", "分享"},
                        (position, text) -> {
                            if (position == 0) {

                                openFile(file);
                            } else if (position == 1) {

                                shareFile(file);
                            } else if (position == 2) {

                                openDownloadFolder();
                            }
                        })
                .show();
    }

    /**
     * 生成不带 '-' 的uuid
     * @return String uuid
     */
    private String getUUID() {
        // A 32-character hex string with no dashes.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Nothing is copied here. The file is registered under a random bridge URL in fileInfoMap,
     * which jsFile2AndroidFile checks before rebuilding a path from the URL.
     */
    public FileInfo createFileInfo(File file) throws Exception{
        String filename = file.getName();
        FileInfo info = new FileInfo();
        String path = "/" + getUUID() + "/" + filename;
        info.path = "https://" + activity.getString(R.string.js_bridge_name) + path;
        info.size = getFileSize(file);
        info.name = filename;
        info.mimeType = getMimeType(file.getPath());
        fileInfoMap.put(info.path, file.getAbsolutePath());
        return info;
    }


    /**
     * 获取文件类型
     * @return 后缀
     */
    public String getFileType(String fileName) {

        if (fileName == null || fileName.isEmpty())
            return null;

        // Takes the text after the last dot, so "a.tar.gz" gives "gz" and ".bashrc" gives
        // "bashrc". A trailing dot or no dot gives null.
        int pointIndex = fileName.lastIndexOf('.');
        if (pointIndex > -1 && pointIndex < fileName.length() -1)
            return fileName.substring(pointIndex +1);

        return null;
    }

    /**
     * 创建缓存目录
     */
    public String createCachePath() {

        String str_url = "";
        // Uses the external cache dir when storage is mounted, otherwise the internal one.
        // requireNonNull throws if the external cache dir is unavailable.
        if (isSdCardAvailable())
            str_url = Objects.requireNonNull(activity.getExternalCacheDir()).getPath();
        else
            str_url = activity.getCacheDir().getPath();

        File fileUrl = new File(str_url);

        if (!fileUrl.exists())
            fileUrl.mkdirs();

        return str_url;
    }

    /**
     * true:有SD卡
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @param srcFile：源文件
     * @param destFile：目标文件
     * @return 返回复制文件是否成功，true代表成功
     */
    public boolean copyFile(File srcFile,File destFile){//srcFile:源文件   destFile:目标文件
        // Returns false without touching the destination when the source is missing, is not a
        // regular file, or cannot be read.
        if (!srcFile.exists()) {
            return false;
        } else if (!srcFile.isFile()) {
            return false;
        } else if (!srcFile.canRead()) {
            return false;
        }
        // requireNonNull throws when destFile has no parent component, for example new
        // File("a.txt").
        if (!Objects.requireNonNull(destFile.getParentFile()).exists()){//如果目标文件所在的目录不存在，则创建目录
            destFile.getParentFile().mkdirs();
        }
        // An existing destination is deleted first, so the copy always replaces it.
        if(destFile.exists())//如果目标文件存在，那么先删除
        {
            destFile.delete();
        }
        try (FileInputStream fis = new FileInputStream(srcFile);
             FileOutputStream fos = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[1024];
            int temp;
            while ((temp = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, temp);
            }
            return true;
        } catch (IOException e){
            e.printStackTrace();
            return  false;
        }
    }
}
