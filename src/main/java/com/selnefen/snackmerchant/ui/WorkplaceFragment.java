/*
 * Loads the workplace page path from AppUri and runs a push check whenever the bridge reports the
 * web view as shown.
 */
package com.selnefen.snackmerchant.ui;

import com.selnefen.snackmerchant.services.MyPushService;
import com.selnefen.snackmerchant.util.AppUri;
import com.tencent.smtt.sdk.WebView;

public class WorkplaceFragment extends WebViewFragment {

    @Override
    public String webUrl() {
        return AppUri.PagePath.WorkPlace.getValue();
    }

    @Override
    public void onWebViewShow(WebView webView, String url) {
        MyPushService.checkPush(getContext());
    }
}
