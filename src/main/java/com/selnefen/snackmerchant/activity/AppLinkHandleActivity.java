/*
 * Acts as a pass-through screen for incoming links. It takes the link from the intent data or, if
 * that is empty, from the DATA_KEY extra, opens the matching screen and finishes at once. Order
 * links go to the store order screen. Other links are turned into a full page URL when they name a
 * known app page, and only http or https results open in WebActivity.
 */
package com.selnefen.snackmerchant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.selnefen.snackmerchant.util.AppUri;
import com.selnefen.snackmerchant.util.Navigation;
import com.selnefen.snackmerchant.util.StringTool;

/**
 * 处理 App 链接（app_scheme://apppage/...）与网页链接，打开对应页面后关闭自己
 */
public class AppLinkHandleActivity extends Activity {

    public static final String DATA_KEY = "DATA_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getDataString();
        if (TextUtils.isEmpty(link)) {
            link = new Navigation.Result(this).getString(DATA_KEY);
        }
        open(link);
        finish();
    }

    private void open(String link) {
        AppUri appUri = new AppUri(this);
        if (appUri.isOrderUri(link)) {
            new Navigation.Request(this, StoreOrderActivity.class).push();
            return;
        }
        AppUri.PagePath pagePath = appUri.parsePagePath(link);
        String url = pagePath != null ? appUri.getFullUrl(pagePath) : link;
        // Links that are neither order links nor http(s) after resolution open nothing, and the
        // activity still finishes.
        if (StringTool.checkIsHttp(url)) {
            new Navigation.Request(this, WebActivity.class)
                    .putSerializable(WebActivity.URL_Key, url)
                    .push();
        }
    }
}
