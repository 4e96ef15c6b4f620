/*
 * Checks whether the device can authenticate the user biometrically and runs that authentication.
 * Every outcome is reported as a Chinese message string through AuthenticateListener.
 * startAuthenticate first calls canAuthenticate with an adapter that forwards only failures, then
 * branches on API level. Android 10 (Q) and later use the androidx BiometricPrompt on the main
 * executor, while older versions show the TouchIdAlert dialog, which drives the
 * FingerprintIdentify library. TouchIdAlert needs startAuthenticateListener to store the listener
 * before identification starts, because its delayed success and error handlers only report when
 * that listener is set.
 */
package com.selnefen.snackmerchant.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.selnefen.snackmerchant.R;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.util.concurrent.Executor;

/**
 * 生物识别工具类
 */
public class BiometricUtil {


    /**
     * 获取生物识别类型
     */
    public static String getBiometricType(Context context) {
        // Face is checked before fingerprint, so a device with both features reports "facial".
        // Null means neither system feature is declared. Only declared hardware features are read
        // here, not whether anything is enrolled.
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_FACE)) {
            // 设备支持面部识别
            return "facial";
        } else if (pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            // 设备支持指纹识别
            return "fingerPrint";
        }
        // 设备不支持任何生物特征识别
        return null;
    }


    /**
     * 是否可以生物识别验证
     */
    public static boolean canAuthenticate(Context context, AuthenticateListener authenticateListener) {

        // Returns true only when authentication is possible, and every path also calls exactly one
        // listener method with a readable message, so callers can use either the return value or
        // the callback. Q and later ask the androidx BiometricManager about weak biometrics; older
        // versions fall back to FingerprintManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager biometricManager = BiometricManager.from(context);
            switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    authenticateListener.success("应用可以进行生物识别技术进行身份验证");
                    return true;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    authenticateListener.failure("该设备上没有搭载可用的生物特征功能");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    authenticateListener.failure("生物识别功能不可用");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    authenticateListener.failure("用户没有录入生物识别数据");
                    break;
                default:
                    authenticateListener.failure("生物识别功能不可用");
                    break;
            }
            // Every non-success case reaches this point after sending its failure message.
            return false;

        } else {
            // getSystemService can return null when the service is absent, which is treated the
            // same as missing hardware.
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                authenticateListener.failure("指纹识别不可用");
                return false;
            }
            // 判断是否有指纹录入
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                authenticateListener.failure("没有录入指纹");
                return false;
            }
            authenticateListener.success("指纹识别可用");
            return true;
        }
    }

    /**
     * Both methods receive a display message string rather than a numeric status code.
     */
    public interface AuthenticateListener {
        void success(String code);

        void failure(String code);
    }

    /**
     * 开始生物识别验证
     *
     * @param activity                 FragmentActivity
     * @param title                    标题
     * @param authenticateListener     验证结果回调
     * @param description              描述
     */
    public static void startAuthenticate(FragmentActivity activity, String title, String description, final AuthenticateListener authenticateListener) {
        // The adapter drops the availability success message, so the caller sees only the final
        // authentication result. Availability failures pass straight through, and nothing else is
        // reported when rep is false.
        boolean rep = canAuthenticate(activity, new AuthenticateListener() {
            @Override
            public void success(String msg) {

            }

            @Override
            public void failure(String code) {
                authenticateListener.failure(code);
            }
        });
        if (!rep) {
            return;
        }
        // Android9及以下使用 FingerprintIdentify

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            // Below Q the custom dialog handles the whole attempt and reports through
            // authenticateListener itself.
            new TouchIdAlert(activity).setTitle(title).setMessage(description).startAuthenticateListener(authenticateListener);

        } else {
            // Android10之后使用

            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(title)
                    .setDescription(description)
                    .setNegativeButtonText("取消")
                    .build();


            // Callbacks are delivered on the main thread, so listener code may touch views
            // directly.
            Executor mainExecutor = ContextCompat.getMainExecutor(activity);


            BiometricPrompt biometricPrompt = new BiometricPrompt(activity, mainExecutor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // Pressing the negative "取消" button also arrives here as an error, so
                    // cancellation reaches the listener as a failure carrying the system's error
                    // text.
                    authenticateListener.failure(errString.toString());
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    authenticateListener.success("指纹验证成功");

                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    // 单次指纹不匹配时验证仍在进行，结果由 onAuthenticationSucceeded 或 onAuthenticationError 回调
                }
            });

            // This call only shows the prompt; the result arrives later through the callback
            // above.
            biometricPrompt.authenticate(promptInfo);


        }

    }

    /**
     * 指纹认证弹窗
     */
    public static class TouchIdAlert extends Dialog {
        private final CancellationSignal cancellationSignal = new CancellationSignal();
        /**
         * Created lazily by getIdentify and cleared by closeIdentify, so a later getIdentify
         * builds and initializes a new instance.
         */
        private FingerprintIdentify identify;
        private final Activity activity;
        private final TextView titleView;
        private final TextView tipView;
        private final TextView messageView;
        /**
         * Set by startAuthenticateListener; the delayed success and error handlers report only
         * when it is non-null.
         */
        private AuthenticateListener authenticateListener;

        public TouchIdAlert(Activity activity) {
            super(activity);
            this.activity = activity;
            // Outside taps are ignored, so the dialog stays open until a result or an explicit
            // dismissal.
            setCanceledOnTouchOutside(false);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The dialog is 200 raw pixels narrower than the screen, e.g. 880 px wide on a 1080 px
            // display.
            int width = dm.widthPixels - 200; //设置宽度
            View dialogView = View.inflate(activity, R.layout.view_dialog_touchid, null);
            setContentView(dialogView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.titleView = dialogView.findViewById(R.id.dialog_titleLabel);
            this.tipView = dialogView.findViewById(R.id.dialog_tipLabel);
            this.messageView = dialogView.findViewById(R.id.dialog_message);
            // Whatever route closes the dialog, this cancels the signal once and stops fingerprint
            // listening.
            this.setOnDismissListener(dialogInterface -> {
                if (!cancellationSignal.isCanceled()) {
                    cancellationSignal.cancel();
                }
                getIdentify().cancelIdentify();
            });


        }

        /**
         * Initializes the library on first use; later calls return the same object until
         * closeIdentify clears it.
         */
        public FingerprintIdentify getIdentify() {
            if (identify == null) {
                identify = new FingerprintIdentify(activity);
                identify.init();
            }
            return identify;
        }


        public TouchIdAlert setTitle(String msg) {
            // An empty or null title keeps whatever text the layout already has.
            if (!TextUtils.isEmpty(msg)) {
                titleView.setText(msg);
            }
            return this;
        }

        /**
         * An empty message hides the message row instead of leaving a blank line.
         */
        public TouchIdAlert setMessage(String msg) {
            if (!TextUtils.isEmpty(msg)) {
                messageView.setText(msg);
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
            return this;
        }

        /**
         * The listener must be stored before startAuth so the delayed handlers see it;
         * identification starts before the dialog is shown.
         */
        public void startAuthenticateListener(AuthenticateListener authenticateListener) {
            this.authenticateListener = authenticateListener;
            startAuth();
            show();
        }


        @Override
        public void dismiss() {
            // Stops identification before closing, so the sensor stops listening once the dialog
            // is gone.
            closeIdentify();
            super.dismiss();
        }

        private void closeIdentify() {
            if (identify != null) {
                identify.cancelIdentify();
                identify = null;
            }
        }


        /**
         * Shows the error in the tip line. After a delay of 1.0 through TimerUtil, it closes the
         * dialog and reports the same message as a failure, which leaves time to read the text.
         */
        private void showErrMsg(final String msg) {
            tipView.setText(msg);
            new TimerUtil().scheduleDelay(1.0, () -> {
                if (authenticateListener != null) {
                    dismiss();
                    authenticateListener.failure(msg);
                }
            });
        }


        private void startAuth() {

            // If the library reports fingerprints unusable, the dialog still opens, then closes
            // itself with an error after the delay.
            if (!getIdentify().isFingerprintEnable()) {
                showErrMsg("指纹识别不可用");
                return;
            }

            // The 3 is the attempt limit handed to the library; each mismatch updates the tip with
            // the count the library reports.
            getIdentify().startIdentify(3, new BaseFingerprint.IdentifyListener() {
                @Override
                public void onSucceed() {
                    tipView.setText("验证成功");
                    // The shorter 0.5 delay lets the success text show briefly before the dialog
                    // closes and success is reported.
                    new TimerUtil().scheduleDelay(0.5, () -> {
                        if (authenticateListener != null) {
                            dismiss();
                            authenticateListener.success("验证成功");
                        }
                    });
                }

                @Override
                public void onNotMatch(int i) {
                    tipView.setText("指纹不匹配，还可验证" + i + "次");
                }

                @Override
                public void onFailed(boolean b) {
                    // b true selects the temporary-lock message and false the attempt-limit
                    // message; both end the dialog as a failure.
                    showErrMsg(b ? "指纹识别暂时锁定" : "次数上限，请稍后重试");
                }

                @Override
                public void onStartFailedByDeviceLocked() {
                    showErrMsg("指纹识别暂时锁定");
                }
            });
        }


    }

}
