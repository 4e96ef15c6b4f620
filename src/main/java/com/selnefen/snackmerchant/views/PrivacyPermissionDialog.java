/*
 * Shows a consent dialog with two text blocks, built from plain grey segments and tinted segments
 * that open a web page in WebActivity when tapped. The constructor inflates the layout, wraps it
 * in an AlertDialog and wires the text and buttons in initView, so a caller only sets a listener
 * and calls show. Both buttons notify the listener, if one is set, and then dismiss the dialog.
 * Only the agree button writes a value to shared preferences, which makes isCheckPrivacyPermission
 * return true from then on.
 */
package com.selnefen.snackmerchant.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.activity.WebActivity;
import com.selnefen.snackmerchant.model.NavigationBarStyle;
import com.selnefen.snackmerchant.util.Navigation;
import com.selnefen.snackmerchant.util.SharedPreferencesUtil;

/**
 * 隐私权限对话框
 */
public class PrivacyPermissionDialog {

    /**
     * Preference key for the agreement record; any non-null stored value counts as agreed, because
     * the value itself is never compared.
     */
    private static final String PRIVATE_POLICY_SHOW_KEY = "PRIVATE_POLICY_SHOW_KEY";

    private static final String URL_PRIVATE_POLICY_SDK = "https://static.merchant.example/static/h5/privacy/sdk.html";

    private static final String URL_PRIVATE_PROTOCAL = "https://static.merchant.example/static/h5/privacy/protocal.html";
    private static final String URL_PRIVATE_POLICY = "https://static.merchant.example/static/h5/privacy/index.html";
    private static final String URL_register_Argeement = "https://static.merchant.example/static/h5/argeement.html";
    private final Context context;

    private final AlertDialog alertDialog;

    private final View rootView;

    /**
     * Optional; while null, both buttons just dismiss the dialog. The click handlers read it at
     * click time, so it may be set after construction.
     */
    private OnClickListener listener;

    public interface OnClickListener {
        void onAgreeButtonClick();

        void onRejectButtonClick();
    }

    /**
     * 是否检查隐私权限
     */
    public static boolean isCheckPrivacyPermission() {
        // The value written by the agree button is never inspected here; only its presence
        // matters.
        String privacyShow = new SharedPreferencesUtil().getString(PRIVATE_POLICY_SHOW_KEY, null);
        return privacyShow != null;
    }

    public PrivacyPermissionDialog(Context context) {
        this.context = context;
        // rootView must exist before the AlertDialog is built and before initView looks up child
        // views in it.
        rootView = View.inflate(context, R.layout.view_privacy_dialog, null);
        alertDialog = new AlertDialog.Builder(context).setView(rootView).create();
        initView();
    }


    public PrivacyPermissionDialog setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public void show() {
        alertDialog.show();
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    private void initView() {

        // A null url gives a plain grey segment; the bracketed titles get a url and become
        // tappable links.
        SpannableStringBuilder builder = new SpannableStringBuilder(getText("关于您个人信息的相关问题，详见", null));
        builder.append(getText("《隐私政策》", URL_PRIVATE_POLICY));
        builder.append(getText("；关于注册相关问题，详见", null));
        builder.append(getText("《服务协议》", URL_register_Argeement));
        builder.append(getText("。请您认真阅读并充分理解。", null));


        TextView textView = rootView.findViewById(R.id.tv_content);
        textView.setText(builder);
        // Without LinkMovementMethod, taps on the ClickableSpan segments would not reach onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        setupDetailText();

        // Rejecting leaves the preference untouched, so isCheckPrivacyPermission stays false and
        // the dialog can be shown again.
        rootView.findViewById(R.id.btn_exit).setOnClickListener(v -> {
            if (listener != null) {
                listener.onRejectButtonClick();
            }
            dismiss();
        });
        rootView.findViewById(R.id.btn_agree).setOnClickListener(v -> {
            // Stored before the callback runs, so a listener that calls isCheckPrivacyPermission
            // already sees true.
            new SharedPreferencesUtil().put(PRIVATE_POLICY_SHOW_KEY, "3");
            if (listener != null) {
                listener.onAgreeButtonClick();
            }
            dismiss();
        });
    }

    private void setupDetailText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getText("1. 为了帮助您处理订单，我们会向您推送订单状态信息，请允许APP使用推送服务，您也可以在“我的-设置”中关闭推送，我们不会向你推送定向服务；\n", null));
        builder.append(getText("2. 为确保本应用处于关闭或后台运行状态下能够接收到客户端的推送消息，本应用使用自启动能力，将存在一定频率通过系统广播唤醒本应用自启或关联启动行为，是因实现功能及服务所必要的；\n", null));
        builder.append(getText("3. 在某些特定的业务场景下，我们可能会使用有能力的第三方SDK来为您提供服务，请您同意这些SDK收集和使用您的个人信息(IMEI、IMSI、MAC地址、软件列表、序列号、androidID等)。具体使用场景请参阅", null));
        builder.append(getText("《第三方SDK信息》", URL_PRIVATE_POLICY_SDK));
        builder.append(getText("；\n", null));
        builder.append(getText("4. 我们不会记录您的搜索、浏览等用户行为记录；\n", null));
        builder.append(getText("5. 您可以查询、更正、删除您的个人信息，我们也提供账号注销的渠道；\n", null));
        builder.append(getText("6. 我们需要申请相机、储存、位置、电话等权限，请查阅", null));
        builder.append(getText("《权限使用规则》", URL_PRIVATE_PROTOCAL));
        builder.append(getText("了解更多。", null));

        TextView textView = rootView.findViewById(R.id.sdk_detail);
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }


    /**
     * Colours the whole segment: an empty or null url gives fixed grey text, and any other url
     * gives the app tint colour plus a click span. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from
     * growing over text appended next to it in the combined builder.
     */
    private SpannableStringBuilder getText(String text, String url) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (TextUtils.isEmpty(url)) {
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),
                    0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ssb.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.tintColor)),
                    0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            clickable(ssb, url);
        }
        return ssb;
    }

    private void clickable(SpannableStringBuilder ssb, String url) {
        ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            openURL(url);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            // Leaving out super.updateDrawState drops the default link colour and
                            // underline, so the tint set by the ForegroundColorSpan stays visible.
                            ds.setUnderlineText(false);
                        }
                    }, 0,
                ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void openURL(String url) {

        // WebActivity receives the style as a JSON string with hidden=false, so its navigation bar
        // is shown, along with the url, both as extras of the pushed request.
        NavigationBarStyle style = new NavigationBarStyle();
        style.hidden = false;
        new Navigation.Request(getContext(), WebActivity.class)
                .putSerializable("navigationBarStyle", JSONObject.toJSONString(style))
                .putSerializable("url", url)
                .push();
    }
}
