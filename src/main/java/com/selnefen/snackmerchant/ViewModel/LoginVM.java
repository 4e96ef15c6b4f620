/*
 * Starts the login screen for a result and turns the host's activity result into a one-shot
 * success or failure callback. requestLogin stores the listener and starts LoginActivity. The host
 * must forward its onActivityResult to onLoginResult, which ignores other request codes and
 * results that arrive with no pending listener.
 */
package com.selnefen.snackmerchant.ViewModel;

import android.app.Activity;
import android.content.Intent;

import com.selnefen.snackmerchant.activity.LoginActivity;

/**
 * 打开登录页并等待结果，由宿主 Activity 的 onActivityResult 转给 onLoginResult
 */
public class LoginVM {

    public static final int REQUEST_CODE_LOGIN = 101;

    public interface LoginListener {
        void success();

        void failure(String msg);
    }

    private final Activity activity;
    private LoginListener listener;

    public LoginVM(Activity activity) {
        this.activity = activity;
    }

    public void requestLogin(LoginListener listener) {
        this.listener = listener;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("requestCode", REQUEST_CODE_LOGIN);
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_LOGIN || listener == null) {
            return;
        }
        // The listener is cleared before it is called, so a repeated result cannot fire it twice,
        // and the callback itself may start a new requestLogin.
        LoginListener loginListener = listener;
        listener = null;
        if (resultCode == Activity.RESULT_OK) {
            loginListener.success();
        } else {
            loginListener.failure("登录已取消");
        }
    }
}
