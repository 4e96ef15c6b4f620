/*
 * Answers named calls that web pages make through the JS bridge, on behalf of a host activity.
 * onInvokeJsFunction matches the call name and replies through the listener it is given. It
 * returns true when it took the call, or false so the caller can look elsewhere. Login checks go
 * through DataRequest.getUserInfo, and each reply carries the token stored in
 * SharedPreferencesUtil, not data from the response. The LoginVM made in the constructor runs the
 * interactive login, so the host activity has to pass its activity results to onLoginResult.
 */
package com.selnefen.snackmerchant.fxjsbridge;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.ViewModel.LoginVM;
import com.selnefen.snackmerchant.activity.LoginActivity;
import com.selnefen.snackmerchant.util.DataRequest;
import com.selnefen.snackmerchant.util.HttpRequest;
import com.selnefen.snackmerchant.util.Navigation;
import com.selnefen.snackmerchant.util.SharedPreferencesUtil;
import com.selnefen.snackmerchant.views.ProgressHUD;

import java.util.Objects;

public class AppBridge {

    private final Activity activity;
    private final LoginVM loginDelegate;

    public AppBridge(Activity activity) {
        this.activity = activity;
        this.loginDelegate = new LoginVM(activity);
    }

    public Activity getContext() {
        return this.activity;
    }

    /**
     * Passes the host's activity results to the LoginVM that runs the requestLogin flow.
     */
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        loginDelegate.onLoginResult(requestCode, resultCode, data);
    }

    /**
     * Each handled branch returns true at once and answers the listener later, from a network
     * callback where there is one. An unknown name returns false and leaves the listener
     * untouched.
     */
    public boolean onInvokeJsFunction(String name, JSONObject param, final FXJSBridge.InvokeCallBackListener listener) {

        if (Objects.equals(name, "clearLogin")) {

            ProgressHUD.showProgress(getContext(), "请稍候...");
            // Logout ends the same way whether the server call succeeds or fails. The stored token
            // is blanked, the page gets success, the login screen opens and the other activities
            // are finished, so the local session is gone in both cases.
            DataRequest.logoutApp(new HttpRequest.CallBack() {
                @Override
                public void onSuccess(String result, String message) {
                    ProgressHUD.dismiss();
                    //清除缓存数据
                    SharedPreferencesUtil.setLoginToken("");
                    listener.success(null);
                    new Navigation.Request(getContext(), LoginActivity.class).push();
                    Navigation.finishAllActivities();
                }

                @Override
                public void onFailure(String result, int code, String message) {
                    ProgressHUD.dismiss();
                    SharedPreferencesUtil.setLoginToken("");
                    listener.success(null);
                    new Navigation.Request(getContext(), LoginActivity.class).push();
                    Navigation.finishAllActivities();
                }
            });
            return true;
        } else if (Objects.equals(name, "getTicket")) {

            // getUserInfo serves only as a check that the stored token is still accepted. Its
            // result is ignored, and the page receives the locally stored token.
            new DataRequest().getUserInfo(new HttpRequest.CallBack() {
                @Override
                public void onSuccess(String result, String message) {
                    JSONObject body = new JSONObject();
                    body.put("token", SharedPreferencesUtil.getLoginToken());
                    listener.success(body);
                }

                @Override
                public void onFailure(String result, int code, String message) {
                    // Any failure, whatever its code, is reported as not logged in.
                    listener.failure(null, "未登录");
                }
            });
            return true;
        } else if (Objects.equals(name, "requestLogin")) {

            new DataRequest().getUserInfo(new HttpRequest.CallBack() {
                @Override
                public void onSuccess(String result, String message) {
                    JSONObject body = new JSONObject();
                    body.put("token", SharedPreferencesUtil.getLoginToken());
                    listener.success(body);
                }

                @Override
                public void onFailure(String result, int code, String message) {
                    // Only a 401 starts the interactive login. Any other error code passes the
                    // server message straight back without asking the user to sign in.
                    if (code != 401) {
                        listener.failure(null, message);
                        return;
                    }

                    //登录
                    loginDelegate.requestLogin(new LoginVM.LoginListener() {
                        @Override
                        public void success() {
                            // The token is read only after login reports success, so the reply
                            // carries whatever token is stored at that point.
                            JSONObject body = new JSONObject();
                            body.put("token", SharedPreferencesUtil.getLoginToken());
                            listener.success(body);
                        }

                        @Override
                        public void failure(String message) {
                            listener.failure(null, message);
                        }
                    });
                }
            });
            return true;
        } else if (Objects.equals(name, "getConfig")) {

            // Answered at once from preferences, with no network call.
            boolean console = SharedPreferencesUtil.getConsoleEnable();
            JSONObject body = new JSONObject();
            body.put("console", console);
            listener.success(body);
            return true;
        }
        return false;
    }
}
