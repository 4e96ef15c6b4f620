/*
 * Hosts the ZXing embedded barcode scanner with its own layout, title bar and torch button.
 * createIntegrator prepares an IntentIntegrator that launches this activity, and onCreate hands
 * the launching intent to a CaptureManager and starts decoding. Every lifecycle, state and
 * permission callback is forwarded to the CaptureManager, which opens and closes the camera and
 * returns the scan result to the caller.
 */
package com.selnefen.snackmerchant.qrcode;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.selnefen.snackmerchant.databinding.ActivityQrCodeScanBinding;
import com.selnefen.snackmerchant.main.AppBaseActivity;
import com.selnefen.snackmerchant.model.NavigationBarStyle;

/**
 * 二维码扫描页，由 {@link #createIntegrator(Activity)} 打开，结果经 IntentIntegrator 返回
 */
public class QRCodeScanActivity extends AppBaseActivity {

    private CaptureManager captureManager;
    private DecoratedBarcodeView barcodeView;
    /**
     * Local record of the torch state, toggled by the flash button and mirrored in the button's
     * selected state.
     */
    private boolean torchOn = false;

    public static IntentIntegrator createIntegrator(Activity activity) {
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setCaptureActivity(QRCodeScanActivity.class);
        // Accepts every barcode format, not only QR codes, beeps on success and locks the screen
        // orientation.
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("将二维码放入框内，即可自动扫描");
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(true);
        return integrator;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityQrCodeScanBinding binding = ActivityQrCodeScanBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        NavigationBarStyle barStyle = new NavigationBarStyle();
        barStyle.title = "扫一扫";
        barStyle.hidden = false;
        setNavigationBarStyle(barStyle);

        barcodeView = binding.dbvQrcodescan;
        binding.btnFlash.setOnClickListener(v -> {
            torchOn = !torchOn;
            if (torchOn) {
                barcodeView.setTorchOn();
            } else {
                barcodeView.setTorchOff();
            }
            v.setSelected(torchOn);
        });

        captureManager = new CaptureManager(this, barcodeView);
        // Applies the options the integrator stored in the intent and restores state after
        // recreation; decode() then scans for a single result.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CaptureManager resumes the camera preview here and pauses it in onPause, so the camera
        // is held only while the screen is visible.
        captureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the barcode view consumes stop here; all others get the default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
