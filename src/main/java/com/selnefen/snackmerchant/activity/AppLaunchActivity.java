/*
 * Runs the launch screen with the navigation bar hidden. It saves any link the app was opened
 * with, then waits for privacy consent, asking through a dialog if none is recorded, before
 * start() initializes the SDK. Without a saved login token it moves to the login screen. With a
 * token it calls checkMerchant, which fetches the shop info and either opens the settlement web
 * flow or runs the given callback to reach the main screen. Each path that leaves ends by
 * finishing the launch screen, so Back does not return to it.
 */
package com.selnefen.snackmerchant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.MyApplication;
import com.selnefen.snackmerchant.main.AppBaseActivity;
import com.selnefen.snackmerchant.main.AppRootActivity;
import com.selnefen.snackmerchant.model.NavigationBarStyle;
import com.selnefen.snackmerchant.services.PushIntentService;
import com.selnefen.snackmerchant.util.AppUri;
import com.selnefen.snackmerchant.util.DataRequest;
import com.selnefen.snackmerchant.util.HttpRequest;
import com.selnefen.snackmerchant.util.Navigation;
import com.selnefen.snackmerchant.util.SharedPreferencesUtil;
import com.selnefen.snackmerchant.views.PrivacyPermissionDialog;

/**
 * 启动页：同意隐私政策后初始化 SDK，未登录进入登录页，已登录检查商家后进入主页
 */
public class AppLaunchActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarStyle barStyle = new NavigationBarStyle();
        barStyle.hidden = true;
        setNavigationBarStyle(barStyle);

        // 通知等带链接启动时，主页打开后再处理该链接
        PushIntentService.saveNotiPayloadUrl(getIntent().getDataString());

        // When consent was already given the dialog is skipped; on reject the screen only finishes
        // and the SDK is never initialized.
        if (PrivacyPermissionDialog.isCheckPrivacyPermission()) {
            start();
            return;
        }
        new PrivacyPermissionDialog(this).setOnClickListener(new PrivacyPermissionDialog.OnClickListener() {
            @Override
            public void onAgreeButtonClick() {
                start();
            }

            @Override
            public void onRejectButtonClick() {
                finish();
            }
        }).show();
    }

    private void start() {
        // SDK setup happens only here, after consent, and before the shop request below.
        MyApplication.getInstance().initSDK();
        if (TextUtils.isEmpty(SharedPreferencesUtil.getLoginToken())) {
            new Navigation.Request(this, LoginActivity.class).noAnimation().push();
            finish();
            return;
        }
        checkMerchant(this, () -> {
            new Navigation.Request(this, MyApplication.getAppMainActivityClass()).noAnimation().push();
            finish();
        });
    }

    /**
     * 检查商家入驻状态：入驻未完成时打开入驻页面（审核中、驳回时打开入驻结果页），否则执行 runnable
     */
    public static void checkMerchant(Activity activity, Runnable runnable) {
        new DataRequest().getShopInfo(new HttpRequest.CallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                JSONObject shop = JSONObject.parseObject(data);
                String status = shop == null ? null : shop.getString("statusText");
                AppUri.PagePath settledIn = null;
                // Example: a shop with an id and statusText "审核中" or "驳回" opens the result page;
                // no shop, an empty id, or "资料填写中" opens the settlement form; any other status, or
                // none when the id exists, runs the callback.
                if (shop == null || TextUtils.isEmpty(shop.getString("id")) || TextUtils.equals(status, "资料填写中")) {
                    settledIn = AppUri.PagePath.SettledIn;
                } else if (TextUtils.equals(status, "审核中") || TextUtils.equals(status, "驳回")) {
                    settledIn = AppUri.PagePath.SettledInResult;
                }
                if (settledIn == null) {
                    runnable.run();
                    return;
                }
                NavigationBarStyle barStyle = new NavigationBarStyle();
                barStyle.hidden = true;
                // The bar style is sent as a JSON string under NavigationBarStyleKey, the form
                // NavigationBarStyle.formActivity parses back, and the calling activity is then
                // finished so the web flow replaces it.
                new Navigation.Request(activity, WebActivity.class)
                        .putSerializable(WebActivity.URL_Key, new AppUri(activity).getFullUrl(settledIn))
                        .putSerializable(NavigationBarStyleKey, JSONObject.toJSONString(barStyle))
                        .push();
                activity.finish();
            }

            @Override
            public void onFailure(String data, int code, String msg) {
                // On failure only an AppRootActivity can show the alert; for any other activity
                // nothing happens and the callback never runs.
                if (!(activity instanceof AppRootActivity)) {
                    return;
                }
                ((AppRootActivity) activity).showAlert("获取商家信息失败", msg, () -> {
                    // 启动页没有可操作的界面，确认后去登录
                    if (activity instanceof AppLaunchActivity) {
                        new Navigation.Request(activity, LoginActivity.class).push();
                        activity.finish();
                    }
                });
            }
        });
    }
}
