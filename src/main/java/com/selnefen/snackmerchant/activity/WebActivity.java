/*
 * Generic web screen that loads the "url" navigation value, falling back to the app base URL.
 * JavaScript bridge calls and login results go to one AppBridge instance. In non-release builds, a
 * long press near the top of the WebView opens ConfigActivity, using the last touch-down point
 * saved by a touch listener.
 */
package com.selnefen.snackmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.MyApplication;
import com.selnefen.snackmerchant.fxjsbridge.AppBridge;
import com.selnefen.snackmerchant.fxjsbridge.FXJSBridge;
import com.selnefen.snackmerchant.main.BaseWebActivity;
import com.selnefen.snackmerchant.util.AppUri;
import com.selnefen.snackmerchant.util.AppUtil;
import com.selnefen.snackmerchant.util.Navigation;

public class WebActivity extends BaseWebActivity {

    /**
     * One bridge per activity, shared by JavaScript calls and onActivityResult.
     */
    private final AppBridge appBridge = new AppBridge(this);

    @Override
    public String getUrl() {
        return new Navigation.Result(this).getObject("url", new AppUri(this).getAppBaseUrl());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AppUtil.isRelease()) {
            setupConfig();
        }
    }

    @Override
    public boolean onInvokeJsFunction(String name, JSONObject params, FXJSBridge.InvokeCallBackListener callBack) {
        return appBridge.onInvokeJsFunction(name, params, callBack);
    }

    /**
     * Last ACTION_DOWN coordinates; the long-click callback gets no event, so it reads the point
     * from here.
     */
    private final float[] lastTouchDownXY = new float[2];

    private void setupConfig() {
        getWebView().setOnTouchListener((v, event) -> {
            int eventaction = event.getActionMasked();
            switch (eventaction) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchDownXY[0] = event.getX();
                    lastTouchDownXY[1] = event.getY();
                    break;
            }
            // Returning false leaves the touch to the WebView, so scrolling and taps still work.
            return false;
        });

        getWebView().setOnLongClickListener(v -> {
            float x = lastTouchDownXY[0];
            float y = lastTouchDownXY[1];
            Log.i("TAG", "onLongClick: x = " + x + ", y = " + y);

            // Example: with a scale of 3 the limit is 450, so a long press that started at y = 300
            // opens the config screen and one at y = 500 does not.
            int offset = 150 * MyApplication.getScaleInt();
            if (y < offset) {
                startActivity(ConfigActivity.class);
            }
            // The long click is not consumed, so the WebView still gets its own long-press
            // handling.
            return false;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded after the superclass so AppBridge can complete a login it started.
        appBridge.onLoginResult(requestCode, resultCode, data);
    }
}
