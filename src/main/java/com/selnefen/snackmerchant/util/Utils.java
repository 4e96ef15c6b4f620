/*
 * Static helpers for an Android app: they start phone, SMS and mail intents, read and write the
 * clipboard, show or hide the soft keyboard, tint and measure the status bar, test text for empty
 * or "null", and format the signing certificate's SHA-1. The only shared state is the DEBUG flag.
 * It starts true and changes only when initDebug reads the debuggable flag, so getBuildVariant
 * reports DEBUG until then. Every other helper works only from the Context, Activity or View
 * passed in.
 */
package com.selnefen.snackmerchant.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.ColorInt;
import androidx.core.app.ActivityCompat;

import com.selnefen.snackmerchant.MyApplication;
import com.gyf.immersionbar.ImmersionBar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class Utils {

    /**
     * Starts true, and only initDebug overwrites it, so any read before that call sees true.
     */
    public static Boolean DEBUG = true;

    private static String getBuildVariant() {
        return DEBUG ? "DEBUG" : "RELEASE";
    }



    /**
     * Returns false without dialing in two cases: CALL_PHONE is not granted yet (it is requested
     * with request code 100), or phoneNum is null. This method does not retry the call after the
     * permission result arrives.
     */
    public static boolean call(Activity context, String phoneNum) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CALL_PHONE}, 100);
            return false;
        }
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        if (phoneNum == null) {
            return false;
        }
        String phoneUri;
        // Adds the tel: scheme only when it is missing, so both "123" and "tel:123" become
        // "tel:123".
        if (!phoneNum.startsWith("tel:")) {
            phoneUri = "tel:" + phoneNum;
        } else {
            phoneUri = phoneNum;
        }
        callIntent.setData(Uri.parse(phoneUri));
        context.startActivity(callIntent);
        return true;
    }

    /**
     * ACTION_SENDTO with an smsto: URI targets messaging apps, and sms_body prefills the message
     * text.
     */
    public static void sendSMS(Context context, String phoneNumber, String content) {
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", content);
        context.startActivity(intent);
    }

    public static void sendMail(Context context, String mail, String carbonCopy, String title, String content) {
        if (!mail.startsWith("mailto")) {
            mail = "mailto:" + mail;
        }
        Uri uri = Uri.parse(mail);
        // EXTRA_CC takes a String array, so the single address is wrapped in a one-element array.
        String[] carbonCopies = {carbonCopy};
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_CC, carbonCopies);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // Wrapped in a chooser titled with a prompt to pick an email app, so the user chooses the
        // handler.
        context.startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }

    /**
     * 初始化 DEBUG
     *
     * @param context
     */
    public static void initDebug(Context context) {
        ApplicationInfo aInfo = context.getApplicationInfo();
        // A null ApplicationInfo counts as a release build.
        DEBUG = aInfo != null && (aInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 复制文本
     *
     * @param context
     * @param text
     * @return
     */
    public static boolean copyToClipboard(Context context, CharSequence text) {
        // Any exception, including a null clipboard service, is reported and returned as false
        // instead of being thrown.
        try {
            //获取ClipboardManager系统服务
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            //将文本内容放到系统剪贴板里。
            ClipData cd = ClipData.newPlainText("Label", text);
            cmb.setPrimaryClip(cd);
            return true;
        } catch (Exception e) {
            MyApplication.reportException(e);
            return false;
        }
    }

    /**
     * 获取剪贴板文本
     *
     * @param context
     * @return
     */
    public static String getClipboardContent(Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        // Only the first item's text is read, and no clip, an empty clip or a non-text item yields
        // "" rather than null.
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null && item.getText() != null) {
                return item.getText().toString();
            }
        }
        return "";
    }

    /**
     * 隐藏键盘
     *
     * @param view
     */
    public static void hideKeyBoard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏键盘
     *
     * @param activity
     */
    public static void hideKeyBoard(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns the existing decor view without creating one, and its window token
        // identifies the activity's window.
        View view = activity.getWindow().peekDecorView();
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     *
     * @param view
     */
    public static void showKeyBoard(View view) {
        if (view == null) return;
        // Only an EditText is made focusable and given focus; any other view goes straight to the
        // delayed keyboard request.
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
        // The keyboard request runs 100 ms later, after requestFocus has been handled. new
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }, 100);
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity
     * @param color
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        // Errors from ImmersionBar are reported and printed, not rethrown.
        try {
            ImmersionBar immersionBar = ImmersionBar.with(activity);
            immersionBar.statusBarColorInt(color).init();
        } catch (Exception e) {
            MyApplication.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * 获取唯一ID
     *
     * @return
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        String packageName = "android";
        // Looks up the platform's status_bar_height dimension by name in the "android" package and
        // converts it to pixels for the current density.
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", packageName));
    }

    /**
     * 判断字符是否为空或 "null"
     *
     * @param text
     * @return
     */
    public static boolean isNullOrEmpty(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        // Besides null and "", the literal word "null" in any case, such as "NULL", also counts as
        // empty.
        return text.toString().equalsIgnoreCase("null");
    }

    /**
     * 获取 SHA1
     *
     * @param context
     * @return
     */
    public static String keyStoreSHA1(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is hashed.
            byte[] cert = signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (byte aPublicKey : publicKey) {
                // 0xFF & maps the signed byte to 0..255, so -1 gives "FF" rather than "FFFFFFFF".
                // Single-digit values get a leading zero, so 10 becomes "0A".
                String appendString = Integer.toHexString(0xFF & aPublicKey)
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Drops the trailing colon, leaving the 20 SHA-1 bytes as colon-separated pairs such
            // as "0A:FF:…".
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            MyApplication.reportException(e);
            e.printStackTrace();
        }
        // Reached only when the package lookup or the SHA1 digest fails.
        return null;
    }

    /**
     * Generic one-shot callback that delivers a single result value.
     */
    public interface OnResultCallback<T> {
        void onResult(T result);
    }

}
