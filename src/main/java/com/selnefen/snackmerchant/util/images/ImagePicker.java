/*
 * Lets an Activity pick images or videos, or capture one with the camera, and delivers the results
 * to an OnPickListener. Every selectImages overload ends in the five-argument one, which runs a
 * permission check first and then takes one of three routes. The camera route uses a CameraUtil
 * kept on MyApplication, Android 13 and later use the system picker, and older versions use the
 * EasyPhotos album. The system-picker route completes only if the Activity forwards its
 * onActivityResult here. That method also passes every result to a pending CameraUtil.
 */
package com.selnefen.snackmerchant.util.images;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.selnefen.snackmerchant.MyApplication;
import com.selnefen.snackmerchant.util.AppUtil;
import com.selnefen.snackmerchant.util.CameraUtil;
import com.selnefen.snackmerchant.util.FileUtil;
import com.selnefen.snackmerchant.util.PermissionsManage;
import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 多媒体选择
 */
public class ImagePicker {

    /**
     * Request code that marks this class's system-picker launch; results with any other code are
     * only passed on to CameraUtil.
     */
    private static final int PickerResultCode = 0x11020123;

    /**
     * One pending listener per Activity; a second pick from the same Activity before a result
     * replaces the first listener, which is then never called. Activities are held weakly, so one
     * destroyed while the picker is open is not kept.
     */
    private static final Map<Activity, OnPickListener> OnPickListenerMap = new WeakHashMap<>();

    /**
     * Creates the CameraUtil lazily, bound to whichever Activity asks first, and stores it on the
     * application object. Later calls reuse it until clearCameraUtil resets it.
     */
    private static CameraUtil getCameraUtil(Activity context) {
        if (MyApplication.getInstance().cameraUtil == null) {
            MyApplication.getInstance().cameraUtil = new CameraUtil(context);
        }
        return MyApplication.getInstance().cameraUtil;
    }

    /**
     * Called after every camera outcome, so the next capture builds a fresh CameraUtil and
     * onActivityResult stops forwarding to the old one.
     */
    private static void clearCameraUtil() {
        MyApplication.getInstance().cameraUtil = null;
    }

    /**
     * onSelect receives plain file paths from the camera and EasyPhotos routes, while onFile
     * receives FileInfo objects from the system picker and the camera's onFile.
     */
    public interface OnPickListener {

        void onSelect(List<String> list);

        void onFile(List<FileUtil.FileInfo> files);

        void onCancel();

        void onFailure(String errMsg);

    }

    /**
     * Allows one item, with no camera and images only.
     */
    public static void selectOneImage(Activity context, OnPickListener listener) {
        selectImages(context, 1, listener);
    }

    public static void selectImages(Activity context, int count, OnPickListener listener) {
        selectImages(context, count, false, listener);
    }

    public static void selectImages(Activity context, int count, boolean withCamera, OnPickListener listener) {
        selectImages(context, count, withCamera, null, listener);
    }

    /**
     * @param context    Activity
     * @param count      选择照片上限
     * @param withCamera 是否包含照相机
     * @param types      类型(image/video/mix) mix是指 图片和视频混选
     * @param listener   回调
     */
    public static void selectImages(Activity context, int count, boolean withCamera, String[] types, OnPickListener listener) {
        // Everything in the lambda runs only after permission succeeds; on denial a dialog is
        // shown and the listener gets no callback.
        checkPermissions(context, () -> {
            boolean image = true;
            boolean video = false;
            // No types means images only, and "mix" forces both. For example, {"video"} selects
            // video only. An array naming neither type leaves both false: the system picker then
            // offers images and videos, while EasyPhotos offers images only.
            if (types == null || types.length == 0) {
                image = true;
                video = false;
            } else {
                List<String> typeList = Arrays.asList(types);
                image = typeList.contains("image");
                video = typeList.contains("video");
                if (typeList.contains("mix")) {
                    image = true;
                    video = true;
                }
            }

            // The camera route ignores count, and it records video whenever video is set, even if
            // image is also set.
            if (withCamera) {
                getCameraUtil(context).take(video ? "video" : "image", null, new CameraUtil.OnTakeListener() {
                    @Override
                    public void onSelect(String filePath) {
                        if (listener != null) {
                            List<String> list = new ArrayList<>();
                            list.add(filePath);
                            listener.onSelect(list);
                        }
                        clearCameraUtil();
                    }

                    @Override
                    public void onFile(FileUtil.FileInfo fileInfo) {
                        if (listener != null) {
                            List<FileUtil.FileInfo> list = new ArrayList<>();
                            list.add(fileInfo);
                            listener.onFile(list);
                        }
                        clearCameraUtil();
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        clearCameraUtil();
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        if (listener != null) {
                            listener.onFailure(errMsg);
                        }
                        clearCameraUtil();
                    }
                });
                return;
            }
            // On Android 13 and later the listener is stored before launch so that
            // onActivityResult can find it by Activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                OnPickListenerMap.put(context, listener);
                // Only whether more than one item is allowed reaches the picker; the count itself
                // is not passed.
                boolean flag = count > 1;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (image && !video) {
                    intent.setType("image/*");
                } else if (video && !image) {
                    intent.setType("video/*");
                } else {
                    intent.setType("*/*");
                    String[] mimeTypes = {"image/*", "video/*"};
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                }
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, flag);
                context.startActivityForResult(intent, PickerResultCode);
                return;
            }
            // withCamera is always false at this point, because the camera case has already
            // returned.
            AlbumBuilder builder = EasyPhotos.createAlbum(context, withCamera, false, GlideEngine.getInstance())
                    .setFileProviderAuthority(AppUtil.getPackageName() + ".fileProvider")
                    .setPuzzleMenu(false)
                    .setCameraLocation(0)
                    .setCount(count);
            // setVideo adds videos to the album, and onlyVideo hides images when image is false.
            if (video) {
                builder.setVideo(true);
                if (!image) {
                    builder.onlyVideo();
                }
            }
            builder.start(new SelectCallback() {
                @Override
                public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                    List<String> list = new ArrayList<>();
                    // Each selected Photo is reduced to its path string.
                    for (Photo bean : photos) {
                        list.add(bean.path);
                    }
                    if (listener != null) {
                        listener.onSelect(list);
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        });
    }

    /**
     * The pending CameraUtil, if any, gets the result first whatever the request code; only after
     * that are picker results filtered by PickerResultCode.
     */
    public static void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (MyApplication.getInstance().cameraUtil != null) {
            MyApplication.getInstance().cameraUtil.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode != PickerResultCode) return;
        OnPickListener onPickListener = OnPickListenerMap.get(context);
        // The listener is removed before dispatch, so each picker launch calls it at most once.
        OnPickListenerMap.remove(context);
        if (onPickListener == null) return;
        if (resultCode == Activity.RESULT_CANCELED) {
            onPickListener.onCancel();
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            List<FileUtil.FileInfo> fileInfoList = new ArrayList<>();
            // Multi-selection arrives as ClipData. Items whose FileInfo cannot be read are skipped
            // silently, so onFile may receive a shorter or empty list.
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    try {
                        FileUtil.FileInfo fileInfo = getFileInfo(context, uri);
                        fileInfoList.add(fileInfo);
                    } catch (Exception e) {
                        continue;
                    }
                }
                onPickListener.onFile(fileInfoList);
            } else {
                // Single selection arrives via getData. A read error goes to onFailure with the
                // exception message.
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        FileUtil.FileInfo fileInfo = getFileInfo(context, uri);
                        fileInfoList.add(fileInfo);
                        onPickListener.onFile(fileInfoList);
                    } catch (Exception e) {
                        onPickListener.onFailure(e.getMessage());
                    }
                } else {
                    onPickListener.onFailure("选择失败");
                }
            }
        } else {
            // Reached for any result code other than OK or CANCELED, or for OK with a null Intent;
            // it reports a "selection failed" message.
            onPickListener.onFailure("选择失败");
        }
    }

    /**
     * On denial, the dialog's confirm button opens the app settings; the forever flag is not used.
     */
    private static void checkPermissions(Activity context, Runnable runnable) {
        PermissionsManage permissionsManage = new PermissionsManage(context, new PermissionsManage.PermissionsListener() {
            @Override
            public void onSuccess() {
                if (runnable == null) return;
                runnable.run();
            }

            @Override
            public void onFailure(boolean forever) {
                new AlertDialog.Builder(context)
                        .setMessage("需要存储和相机相关权限")
                        .setPositiveButton("确定", (dialog, which) -> {
                            PermissionsManage.openSetting(context);
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            }
        });
        permissionsManage.check(true);
    }

    /**
     * A new FileUtil is created for each Uri, and null is passed as its second argument.
     */
    private static FileUtil.FileInfo getFileInfo(Activity context, Uri uri) throws Exception {
        FileUtil fileUtil = new FileUtil(context);
        return fileUtil.getFileInfo(uri, null);
    }


    /**
     * Glide 加载
     */
    private static class GlideEngine implements ImageEngine {

        /**
         * Holder-class idiom: the JVM creates the single GlideEngine on the first getInstance
         * call, and class loading makes that creation thread-safe.
         */
        private static final class InstanceHolder {
            private static final GlideEngine instance = new GlideEngine();
        }

        public static GlideEngine getInstance() {
            return InstanceHolder.instance;
        }

        @Override
        public void loadPhoto(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView) {
            Glide.with(context)
                    .load(uri)
                    .into(imageView);
        }

        @Override
        public void loadGifAsBitmap(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView) {
            // asBitmap decodes only a still frame, so a GIF is shown without animation.
            Glide.with(context)
                    .asBitmap()
                    .load(uri)
                    .into(imageView);
        }

        @Override
        public void loadGif(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView) {
            Glide.with(context)
                    .asGif()
                    .load(uri)
                    .into(imageView);
        }

        /**
         * submit().get() blocks the calling thread until Glide has loaded the image at width by
         * height, and it throws if loading fails.
         */
        @Override
        public Bitmap getCacheBitmap(@NonNull Context context, @NonNull Uri uri, int width, int height) throws Exception {
            return Glide.with(context)
                    .asBitmap()
                    .load(uri)
                    .submit(width, height)
                    .get();
        }
    }

}
