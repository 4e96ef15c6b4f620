/*
 * Shows a full-screen camera preview through the legacy Camera API on a SurfaceView and saves one
 * photo to the cache directory. onCreate reads the extras, sets up the ID-card frame and registers
 * as the surface callback. The camera is opened only once the surface exists, and it is released
 * when the surface goes away or the activity is destroyed. The shutter button takes a picture,
 * writes the JPEG bytes to a file and finishes with its path as the result.
 */
package com.selnefen.snackmerchant.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;

import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.main.AppBaseActivity;
import com.selnefen.snackmerchant.model.NavigationBarStyle;
import com.selnefen.snackmerchant.util.Navigation;
import com.selnefen.snackmerchant.views.ProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 自定义拍照：按 "LensFacing" 选择前后摄像头，"PhotoContentKey" 为 1、2 时显示身份证人像面、国徽面取景框。
 * 拍照后返回 RESULT_OK，data 为照片文件路径
 */
public class CameraActivity extends AppBaseActivity implements SurfaceHolder.Callback {

    /**
     * Non-null only between a successful open in surfaceCreated and releaseCamera; takePicture
     * checks it, so taps without a camera do nothing.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        NavigationBarStyle barStyle = new NavigationBarStyle();
        barStyle.hidden = true;
        setNavigationBarStyle(barStyle);

        Navigation.Result result = new Navigation.Result(this);
        int photoContentKey = result.getInteger("PhotoContentKey", 0);
        View frame = findViewById(R.id.view_frame);
        TextView tip = findViewById(R.id.tv_tip);
        // Any other value, including the default 0, hides both the frame and the hint text.
        if (photoContentKey == 1 || photoContentKey == 2) {
            frame.setVisibility(View.VISIBLE);
            tip.setText(photoContentKey == 1 ? "请将身份证人像面放入框内" : "请将身份证国徽面放入框内");
        } else {
            frame.setVisibility(View.GONE);
            tip.setVisibility(View.GONE);
        }

        SurfaceView preview = findViewById(R.id.sv_preview);
        preview.getHolder().addCallback(this);
        findViewById(R.id.btn_take).setOnClickListener(v -> takePicture());
    }

    private int findCameraId() {
        // The extra uses CameraX lens constants and is mapped to the legacy facing constants, with
        // the back camera when no extra is given; the first camera with that facing wins, and -1
        // means none matched.
        int lensFacing = new Navigation.Result(this).getInteger("LensFacing", CameraSelector.LENS_FACING_BACK);
        int facing = lensFacing == CameraSelector.LENS_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        int cameraId = findCameraId();
        try {
            // A missing camera is turned into an exception so it shares the catch below: a toast,
            // then finish without a result.
            if (cameraId < 0) {
                throw new IOException("没有可用的摄像头");
            }
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            ProgressHUD.showToast(this, "无法打开相机");
            finish();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        releaseCamera();
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, (data, cam) -> {
            // Named with a random UUID stripped of dashes, 32 hex characters plus .jpg, so each
            // shot gets its own file.
            File file = new File(getCacheDir(), UUID.randomUUID().toString().replace("-", "") + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                ProgressHUD.showError(this, "保存照片失败");
                return;
            }
            // The result data is a Uri built from the plain absolute file path, with no file
            // scheme.
            setResult(RESULT_OK, new Intent().setData(Uri.parse(file.getAbsolutePath())));
            finish();
        });
    }

    private void releaseCamera() {
        // The null check and the reset let this run twice, from surfaceDestroyed and then
        // onDestroy, without touching a released camera.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }
}
