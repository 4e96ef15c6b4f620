/*
 * Web screen for store orders that loads its page only after the user is confirmed logged in.
 * reload asks DataRequest.getUserInfo: success runs the load step, a 401 goes through
 * LoginVM.requestLogin and runs the load step on success, and any other error shows an alert.
 * onActivityResult forwards every result to LoginVM, which is how that login flow gets its answer.
 */
package com.selnefen.snackmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.selnefen.snackmerchant.ViewModel.LoginVM;
import com.selnefen.snackmerchant.util.AppUri;
import com.selnefen.snackmerchant.util.DataRequest;
import com.selnefen.snackmerchant.util.HttpRequest;

public class StoreOrderActivity extends WebActivity {

    /**
     * Built with this activity at field time and kept for the activity's life, so requestLogin and
     * onLoginResult share one instance.
     */
    private final LoginVM loginVM = new LoginVM(this);

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reload();
    }

    public void reload() {
        checkLogin(() -> {
            // An empty current URL means nothing has loaded yet, so the full ORDER page URL is
            // loaded; later calls reload the page already shown.
            if (TextUtils.isEmpty(getWebView().getUrl())) {
                String url = new AppUri(getContext()).getFullUrl(AppUri.PagePath.ORDER);
                getWebView().loadUrl(url);
            } else {
                getWebView().reload();
            }
        });
    }

    private void checkLogin(Runnable runnable) {
        new DataRequest().getUserInfo(new HttpRequest.CallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                runnable.run();
            }

            @Override
            public void onFailure(String data, int errCode, String errMessage) {
                // Only 401 starts the login flow; every other error code shows errMessage
                // directly.
                if (errCode == 401) {
                    loginVM.requestLogin(new LoginVM.LoginListener() {
                        @Override
                        public void success() {
                            runnable.run();
                        }

                        @Override
                        public void failure(String msg) {
                            showErrorAlert("错误", msg, true);
                        }
                    });
                } else {
                    showErrorAlert("错误", errMessage, true);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loginVM.onLoginResult(requestCode, resultCode, data);
    }
}
