/*
 * Writes media into the shared MediaStore collections. saveMedia downloads a URL on a background
 * thread, settles on an image or video MIME type, streams the body into a new gallery entry and
 * reports the entry's Uri on the main thread. saveFromBitmap encodes a bitmap to JPEG
 * synchronously on the caller's thread. Both create the entry through values(), which files videos
 * under Movies and everything else under Pictures.
 */
package com.selnefen.snackmerchant.util.images;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.selnefen.snackmerchant.MyApplication;
import com.selnefen.snackmerchant.util.ThreadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 保存图片、视频到系统相册
 */
public class ImageSave {

    public interface Result<T> {
        void success(T data);

        void failure(String error);
    }

    /**
     * 下载地址对应的图片或视频并存入相册，结果在主线程回调，成功时为相册中的地址
     */
    public static void saveMedia(String url, Result<String> result) {
        ThreadUtil.runAsync(() -> {
            // A new OkHttpClient is built per call, and try-with-resources closes the response
            // after the body has been copied.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                // A non-2xx status is reported with its code, for example "下载失败: 404".
                if (!response.isSuccessful() || body == null) {
                    String message = "下载失败: " + response.code();
                    ThreadUtil.runOnMainThread(() -> result.failure(message));
                    return;
                }
                // Only type and subtype are kept, so a header like image/png; charset=x becomes
                // image/png.
                String mimeType = body.contentType() == null ? null
                        : body.contentType().type() + "/" + body.contentType().subtype();
                // Example: application/octet-stream from a URL ending in .png falls back to the
                // extension and becomes image/png; anything still not image/ or video/ fails.
                if (!isMedia(mimeType)) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                }
                if (!isMedia(mimeType)) {
                    ThreadUtil.runOnMainThread(() -> result.failure("不支持的文件类型"));
                    return;
                }
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                // The stored name is a UUID stripped of dashes plus the extension MimeTypeMap
                // gives for the type, or no extension if it has none.
                String name = newName(TextUtils.isEmpty(extension) ? "" : "." + extension);
                Uri uri = insert(name, mimeType, body.byteStream());
                ThreadUtil.runOnMainThread(() -> result.success(uri.toString()));
            } catch (Exception e) {
                // Any error, including failures inside insert, is reported through failure with
                // the exception message.
                String message = e.getMessage();
                ThreadUtil.runOnMainThread(() -> result.failure(message));
            }
        });
    }

    private static boolean isMedia(String mimeType) {
        return mimeType != null && (mimeType.startsWith("image/") || mimeType.startsWith("video/"));
    }

    /**
     * 把图片以 JPEG 存入相册，name 为空时自动命名
     */
    public static boolean saveFromBitmap(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return false;
        }
        ContentResolver resolver = MyApplication.getInstance().getContentResolver();
        // A name supplied by the caller is used as given, with no .jpg added.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values(TextUtils.isEmpty(name) ? newName(".jpg") : name, "image/jpeg"));
        if (uri == null) {
            return false;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // Returns false if the stream cannot be opened or compression fails; quality 100 keeps
            // full JPEG quality.
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            MyApplication.reportException(e);
            return false;
        }
    }

    private static Uri insert(String name, String mimeType, InputStream in) throws IOException {
        ContentResolver resolver = MyApplication.getInstance().getContentResolver();
        // Any type not starting with video/ goes to the Images collection.
        Uri collection = mimeType.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uri = resolver.insert(collection, values(name, mimeType));
        if (uri == null) {
            throw new IOException("无法写入相册");
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("无法写入相册");
            }
            // Copies in 8 KB chunks until the input returns -1; the input stream is not closed
            // here.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return uri;
    }

    private static ContentValues values(String name, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                mimeType.startsWith("video/") ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        return values;
    }

    private static String newName(String extension) {
        return UUID.randomUUID().toString().replace("-", "") + extension;
    }
}
