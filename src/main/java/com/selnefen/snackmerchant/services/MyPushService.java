/*
 * Asks the user to enable push notifications, and skips the prompt while IS_PUSH_ALERT_SHOW is
 * true. checkPush returns early when notifications are already enabled. Otherwise it fetches shop
 * info through DataRequest and shows the dialog only for a shop with an id whose status is not one
 * of three listed states; the confirm button calls PushManager.openNotification.
 */
package com.selnefen.snackmerchant.services;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.util.DataRequest;
import com.selnefen.snackmerchant.util.HttpRequest;
import com.selnefen.snackmerchant.views.Dialog;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;

public class MyPushService extends PushService {

    /**
     * Static, so it is shared by all callers in the process; it is set just before the dialog is
     * shown.
     */
    public static boolean IS_PUSH_ALERT_SHOW = false;

    public static void checkPush(Context context) {

        if (IS_PUSH_ALERT_SHOW) {
            return;
        }
        if (PushManager.getInstance().areNotificationsEnabled(context)) {
            return;
        }
        DataRequest dataRequest = new DataRequest();
        dataRequest.getShopInfo(new HttpRequest.CallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                JSONObject shopInfoJSON = JSONObject.parseObject(data);
                // An empty object or an empty id skips the prompt and leaves the flag false.
                if (shopInfoJSON.isEmpty()) {
                    return;
                }
                if (shopInfoJSON.getString("id").isEmpty()) {
                    return;
                }
                String shopState = shopInfoJSON.getString("statusText");
                // Shops in any of these three statuses are skipped.
                if (TextUtils.equals(shopState, "审核中") || TextUtils.equals(shopState, "驳回") || TextUtils.equals(shopState, "资料填写中")) {
                    return;
                }
                IS_PUSH_ALERT_SHOW = true;
                new Dialog(context).setTitle("提示").setMessage("请允许APP使用推送功能，允许后可接收到订单信息。是否开启？").setCancelText("取消").setCancelable(true).setConfirmClickListener("去开启", () -> {
                    PushManager.getInstance().openNotification(context);
                }).show();
            }

            @Override
            public void onFailure(String data, int code, String msg) {

            }
        });
    }
}
