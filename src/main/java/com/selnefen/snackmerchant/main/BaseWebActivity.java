/*
 * Base page that shows web content in an smtt WebView and acts as the delegate of an FXJSBridge.
 * onCreate sets the layout, creates the bridge and loads the URL taken from the intent. The
 * BridgeDelegate methods hand the bridge this page's WebView, progress bar, activity and opening
 * source. Lifecycle, activity-result and permission events are forwarded to the bridge, and
 * onDestroy releases the bridge before the WebView. onInvokeJsFunction declines every call here,
 * so subclasses override it for their own names.
 */
package com.selnefen.snackmerchant.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.activity.WebActivity;
import com.selnefen.snackmerchant.fxjsbridge.FXJSBridge;
import com.selnefen.snackmerchant.util.Navigation;
import com.tencent.smtt.sdk.WebView;

public abstract class BaseWebActivity extends AppBaseActivity implements FXJSBridge.BridgeDelegate {

    //region public static final String 常量
    public static final String FROM_Key = "from";
    /**
     * Intent key holding the page URL. getUrl reads it, and onOpenWebWindow writes it for the next
     * page.
     */
    public static final String URL_Key = "url";
    //endregion

    private WebView webView;
    private FXJSBridge jsBridge;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet.
     */
    private long exitTime = 0;

    //region 根据 Intent 获取地址
    public String getUrl() {

        Navigation.Result result = new Navigation.Result(this);
        return result.getString(URL_Key);
    }
    //endregion

    //region BridgeDelegate 视图回调

    //提供桥接WebView
    @Override
    public WebView bridgeWebView() {
        return this.getWebView();
    }

    //提供桥接加载进度View
    @Override
    public ProgressBar bridgeLoadingView() {
        return findViewById(R.id.loadingView);
    }

    //提供页面打开源
    @Override
    public String openFrom() {
        Navigation.Result result = new Navigation.Result(this);
        return result.getString(FROM_Key);
    }

    @Override
    public FragmentActivity bridgeActivity() {
        return this;
    }

    @Override
    public void onWebViewShow(WebView view, String url) {

    }

    @Override
    public void onProgressChanged(int progress) {
        // Right-hand bar items stay hidden until loading reaches 100.
        getActionBarView().setRightItemsHidden(progress < 100);
    }

    @Override
    public void onOpenWebWindow(String url, String from, JSONObject navigationArgs) {
        // A new window opens another instance of the same concrete class, so child pages keep a
        // subclass's behaviour.
        Navigation.Request request = new Navigation.Request(getContext(), this.getClass())
                .putSerializable(URL_Key, url)
                .putSerializable(FROM_Key, from);

        // Without navigation arguments, the child copies this page's current style. Otherwise the
        // page-supplied arguments become its style. Either way, the style is passed as a JSON
        // string.
        if (navigationArgs == null) {
            String navigationBarStyle = JSONObject.toJSONString(this.getNavigationBarStyle());
            request.putSerializable(NavigationBarStyleKey, navigationBarStyle);
        } else {
            String navigationBarStyle = JSONObject.toJSONString(navigationArgs);
            request.putSerializable(NavigationBarStyleKey, navigationBarStyle);
        }
        request.push();
    }
    //endregion

    public FXJSBridge getJsBridge() {
        return jsBridge;
    }

    //region onCreate onResume onStop
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_smtt);

        // Created after setContentView so that the views returned by bridgeWebView and
        // bridgeLoadingView already exist.
        jsBridge = new FXJSBridge(this);
        setupView(getUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        jsBridge.postResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        jsBridge.postPause();
    }
    //endregion

    //region setupView getWebView
    private void setupView(String url) {
        // WebActivity pages hide the action bar unless the style says otherwise. This relies on
        // the style already set in AppBaseActivity.onCreate.
        if (this instanceof WebActivity && getNavigationBarStyle().hidden == null) {
            getNavigationBarStyle().hidden = true;
        }
        setNavigationBarStyle(getNavigationBarStyle());
        WebView webView = getWebView();

        // A plain "title" extra, separate from ACTION_BAR_TITLE, also sets the title when present.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        // An empty or missing URL leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public WebView getWebView() {
        if (webView == null) {
            webView = findViewById(R.id.forum_context);
        }
        return webView;
    }
    //endregion

    //region onActivityResult onRequestPermissionsResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        jsBridge.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        jsBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //endregion

    //region onKeyDown onDestroy
    @Override
    protected void onDestroy() {
        // The bridge is torn down first, while its WebView still exists. The field is then nulled
        // so that onKeyDown skips it.
        jsBridge.destroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through web history first. Only on the first page does it fall through to the
        // base handling and onBackEventAction.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Only the last activity in the task clears the bridge's cache directory, so closing a
        // page above it keeps the cache.
        if (isTaskRoot()) {
            jsBridge.clearCacheDir();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // At the task root, the first press only shows a hint, and a second press within 2000 ms
        // exits. Example: a press at 10000 with exitTime 0 gives a gap of 10000, so the hint shows
        // and exitTime becomes 10000. A press at 11500 then gives a gap of 1500, and the activity
        // finishes. Pages that are not the root close on the first press.
        if (isTaskRoot() && System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            finish();
        }
    }
    //endregion

    @Override
    public boolean onInvokeJsFunction(String name, JSONObject param, final FXJSBridge.InvokeCallBackListener listener) {
        // Declines every name; subclasses override to handle their own calls.
        return false;
    }
}
