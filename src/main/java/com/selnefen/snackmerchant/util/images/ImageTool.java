/*
 * Converts and resizes bitmaps. Base64 decoding, file loading and scaling run on the caller's
 * thread. compressImageAsync and bitmapToBase64 encode JPEG on the shared pool and deliver results
 * on the main thread through Callback. Both use compress(), which lowers JPEG quality in steps of
 * 10 until the size limit is met.
 */
package com.selnefen.snackmerchant.util.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.selnefen.snackmerchant.util.ThreadUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageTool {

    public interface Callback<T> {
        void onResult(T result);
    }

    /**
     * Base64 或 data:image/...;base64, 开头的字符串转图片，无法解码时返回 null
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        // Only a string starting with data: has everything up to the first comma removed, so
        // data:image/png;base64,XXXX leaves XXXX.
        int comma = base64.indexOf(',');
        if (base64.startsWith("data:") && comma > 0) {
            base64 = base64.substring(comma + 1);
        }
        try {
            // Invalid Base64 throws and returns null; valid Base64 that is not an image also gives
            // null from decodeByteArray.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Bitmap load(String path) throws FileNotFoundException {
        // decodeFile returns null for both missing and undecodable files, and both become
        // FileNotFoundException.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new FileNotFoundException("无法读取图片: " + path);
        }
        return bitmap;
    }

    /**
     * 缩放到指定宽高；只给一边时按原比例计算另一边
     */
    public static Bitmap zoomImage(Bitmap bitmap, Integer width, Integer height) {
        if (width == null && height == null) {
            return bitmap;
        }
        // Float math avoids integer truncation: a 400x300 bitmap with width 200 gets height
        // round(300*200/400) = 150, and each side is then held at least 1.
        int newWidth = width != null ? width : Math.round((float) bitmap.getWidth() * height / bitmap.getHeight());
        int newHeight = height != null ? height : Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, Math.max(newWidth, 1), Math.max(newHeight, 1), true);
    }

    /**
     * 在后台按 JPEG 质量逐步压缩，直到不大于 sizeKB（为空时不限大小，只转成 JPEG），压缩后的 JPEG 在主线程回调
     */
    public static void compressImageAsync(Bitmap bitmap, Float sizeKB, Callback<InputStream> callback) {
        ThreadUtil.runAsync(() -> {
            InputStream result = new ByteArrayInputStream(compress(bitmap, sizeKB));
            ThreadUtil.runOnMainThread(() -> callback.onResult(result));
        });
    }

    public static void bitmapToBase64(Bitmap bitmap, Callback<String> callback) {
        ThreadUtil.runAsync(() -> {
            String base64 = Base64.encodeToString(compress(bitmap, null), Base64.NO_WRAP);
            ThreadUtil.runOnMainThread(() -> callback.onResult(base64));
        });
    }

    private static byte[] compress(Bitmap bitmap, Float sizeKB) {
        int quality = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Example: sizeKB 200 allows 204800 bytes, and quality drops 100, 90, and so on down to 10
        // at most, so a result still over the limit at quality 10 is returned anyway.
        while (sizeKB != null && out.size() > sizeKB * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
