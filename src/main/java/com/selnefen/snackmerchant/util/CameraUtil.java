/*
 * Starts photo or video capture for an Activity and turns the returned result into a FileInfo for
 * an OnTakeListener. take stores the media type, OCR type, lens choice and listener in fields and
 * checks camera permission. It then opens either the in-app CameraActivity or the system capture
 * intent. The host Activity must forward its onActivityResult here. That method reads the same
 * fields, so only one capture should be in progress per instance.
 */
package com.selnefen.snackmerchant.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.camera.core.CameraSelector;

import com.selnefen.snackmerchant.activity.CameraActivity;
import com.selnefen.snackmerchant.util.FileUtil.FileInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * 拍照工具类
 */
public class CameraUtil {

  private final Activity activity;
  /**
   * Shared by every launch route, so onActivityResult handles results from CameraActivity and from
   * the system camera in one branch.
   */
  private final int REQUEST_CODE_CAMERA = 65538; // 请求码
  private final int PERMISSION_CAMERA_REQUEST_CODE = 65539; // 权限请求码

  private String mediaType;
  private Boolean isFront;
  private OnTakeListener listener; // 拍照监听器
  private String takeMediaUri;
  // 自定义拍照 Ocr类型
  private String ocrType;
  // 自定义拍照 ocr类型对应的 PhotoContentKey
  private final Map<String, Integer> PhotoContentMap = new HashMap<String, Integer>() {{
    put("idCardNormal", 1);
    put("idCardReversedSide", 2);
  }};

  /**
   * 构造函数
   *
   * @param activity Activity
   */
  public CameraUtil(Activity activity) {
    this.activity = activity;
  }

  /**
   * 相机权限
   *
   * @param mediaType  照片和视频类型
   * @param isFront    是否获取前置摄像头
   * @param onTakeListener 拍照监听器
   */
  public void take(String mediaType, Boolean isFront, OnTakeListener onTakeListener) {
    // Delegates with no OCR type, so only the front-lens and system-capture routes apply.
    take(mediaType, null, isFront, onTakeListener);

  }

  /**
   * 相机权限
   *
   * @param mediaType  照片和视频类型 image 图片（默认） video 视频
   * @param ocrType    自定义拍照 Ocr类型 idCardNormal 身份证正面 idCardReversedSide 反面
   * @param isFront    是否获取前置摄像头
   * @param onTakeListener 拍照监听器
   */
  public void take(String mediaType, String ocrType, Boolean isFront, OnTakeListener onTakeListener) {
    // These fields must be set before the permission check, because the private take() and
    // onActivityResult read them later rather than receiving them as arguments.
    this.mediaType = mediaType;
    this.ocrType = ocrType;
    this.isFront = isFront;
    this.listener = onTakeListener;
    // 申请相机权限
    new PermissionsManage(activity, new PermissionsManage.PermissionsListener() {
      @Override
      public void onSuccess() {

        take();
      }

      @Override
      public void onFailure(boolean neverAskAgain) {
        // The neverAskAgain flag is not used; every denial reports the same message.
        onTakeListener.onFailure("没有相机权限");
      }
    }).check(true);

  }

  /**
   * 拍照
   */
  private void take() {
    // Cleared on every attempt; onActivityResult passes it to onSelect when the result carries no
    // data.
    this.takeMediaUri = null;

    // OCR 自定义
    if (ocrType != null) {
      // 0 is given as the default key for types not in the map. The OCR route always uses the back
      // lens and ignores mediaType and isFront.
      Integer PhotoContentKey = ObjectUtil.onDefaultValue(PhotoContentMap.get(ocrType), 0);
      Navigation.Request request = new Navigation.Request(activity, CameraActivity.class);
      request.putSerializable("LensFacing", CameraSelector.LENS_FACING_BACK);
      request.putSerializable("PhotoContentKey", PhotoContentKey);
      request.push(REQUEST_CODE_CAMERA);
      return;
    }
    // 自定义拍照实现
    boolean isVideo = Objects.equals(mediaType, "video");
    // Only photos with isFront true reach the in-app camera with the front lens; video and
    // back-lens photos go to the system capture intent below.
    if (!isVideo && Objects.equals(this.isFront, true)) {
      int lensFacing = CameraSelector.LENS_FACING_FRONT;
      if (!this.isFront) {
        lensFacing = CameraSelector.LENS_FACING_BACK;
      }

      Navigation.Request request = new Navigation.Request(activity, CameraActivity.class);
      request.putSerializable("LensFacing", lensFacing);
      request.push(REQUEST_CODE_CAMERA);
      return;
    }

    // 调用拍照或摄像
    String action = isVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE;
    Intent imgIntent = new Intent(action);
    try {
      // If no app can handle the capture action, the exception message goes to the listener
      // instead of crashing.
      activity.startActivityForResult(imgIntent, REQUEST_CODE_CAMERA);
    } catch (Exception e) {
      if (this.listener != null) {
        this.listener.onFailure(e.getMessage());
      }
    }
  }


  /**
   * Activity返回处理
   *
   * @param requestCode 请求码
   * @param resultCode  返回码
   * @param data        data
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results for other request codes, or results arriving with no listener, are ignored. Result
    // codes other than OK and CANCELED are dropped without a callback.
    if (requestCode == this.REQUEST_CODE_CAMERA && this.listener != null) {
      if (resultCode == Activity.RESULT_OK) {

        if (data != null) {
          Uri uri = data.getData();
          if (uri != null) {
            FileInfo fileInfo;
            try {
              // Videos are described in place from their uri. For images, a File is built from the
              // uri string and copied into the cache directory.
              if (Objects.equals(mediaType, "video")) {
                fileInfo = new FileUtil(activity).getFileInfo(uri, null);
                listener.onFile(fileInfo);
              } else {
                File file = new File(uri.toString());
                fileInfo = new FileUtil(activity).copyToCacheDir(file, null);
                listener.onFile(fileInfo);
              }
            } catch (Exception e) {
              listener.onFailure(e.getMessage());
            }

          } else {
            // Without a uri, the system camera may return only a thumbnail Bitmap under the "data"
            // extra. It is saved to the cache under 32 hex characters from a UUID plus ".jpg".
            Bundle extras = data.getExtras();
            if (extras != null) {
              Bitmap bitmap = (Bitmap) extras.get("data");
              // 生成一个图片名称
              String imageName = UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
              FileInfo fileInfo;
              try {
                fileInfo = new FileUtil(activity).copyToCacheDir(bitmap, imageName);
                listener.onFile(fileInfo);
              } catch (Exception e) {
                listener.onFailure(e.getMessage());
              }

            } else {
              listener.onFailure("拍摄失败");
            }
          }
        } else {
          if (this.takeMediaUri != null) {
            listener.onSelect(this.takeMediaUri);
          } else {
            listener.onFailure("图片地址为空");
          }
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        // 用户取消操作
        listener.onCancel();
      }
    }
  }

  // 拍照监听器
  public interface OnTakeListener {
    // 选择了图片
    void onFile(FileInfo fileInfo);

    // 取消选择
    void onCancel();

    // 权限错误等信息
    void onFailure(String code);

    // 选中图片
    void onSelect(String path);
  }

}
