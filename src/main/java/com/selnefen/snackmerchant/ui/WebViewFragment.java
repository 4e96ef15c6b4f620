/*
 * Base fragment that hosts one WebView page and wires it to a JavaScript bridge. onCreateView
 * inflates the layout and keeps the web view and loading bar. onViewCreated then builds both
 * bridges and loads the base URL from AppUri joined with the subclass path. Pause, resume and
 * destroy are forwarded to the bridge, and JavaScript calls are passed on to AppBridge. Requests
 * to open a window start WebActivity. The two onFragment methods are not lifecycle overrides, so
 * the hosting activity has to call them to deliver activity and permission results.
 */
package com.selnefen.snackmerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.activity.WebActivity;
import com.selnefen.snackmerchant.databinding.ActivityWebSmttBinding;
import com.selnefen.snackmerchant.fxjsbridge.AppBridge;
import com.selnefen.snackmerchant.fxjsbridge.FXJSBridge;
import com.selnefen.snackmerchant.main.AppBaseActivity;
import com.selnefen.snackmerchant.model.NavigationBarStyle;
import com.selnefen.snackmerchant.util.AppUri;
import com.selnefen.snackmerchant.util.Navigation;
import com.tencent.smtt.sdk.WebView;

public abstract class WebViewFragment extends Fragment implements FXJSBridge.BridgeDelegate {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is only valid between those two
     * callbacks.
     */
    ActivityWebSmttBinding binding;
    private WebView webView;
    private ProgressBar loadingView;
    private FXJSBridge jsBridge;
    private AppBridge appBridge;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ActivityWebSmttBinding.inflate(inflater, container, false);
        RelativeLayout layout = binding.getRoot();
        webView = binding.forumContext;
        loadingView = binding.loadingView;
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both bridges are created here, after onCreateView has set webView. onPause, onResume and
        // onDestroyView use jsBridge without a null check, so they depend on this having run.
        jsBridge = new FXJSBridge(this);
        // bridgeActivity uses requireActivity, which throws if the fragment is not attached at
        // this point.
        appBridge = new AppBridge(bridgeActivity());

        String baseurl = new AppUri(getContext()).getAppBaseUrl();
        // The two strings are joined with no separator added. For example, base B plus /mine/index
        // loads B/mine/index, so each subclass path supplies its own leading slash.
        loadUrl(baseurl + webUrl());
    }

    @Override
    public void onPause() {
        super.onPause();
        jsBridge.postPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        jsBridge.postResume();
    }

    @Override
    public WebView bridgeWebView() {
        return webView;
    }

    @Override
    public void onProgressChanged(int newProgress) {
    }

    @Override
    public void onWebViewShow(WebView webView, String url) {
    }

    @Override
    public FragmentActivity bridgeActivity() {
        return requireActivity();
    }

    @Override
    public String openFrom() {
        return "";
    }

    @Override
    public void setNavigationBarStyle(NavigationBarStyle style) {
    }

    /**
     * Opens url in a new WebActivity, passing url and from as extras. The navigation bar style,
     * sent as a JSON string, comes from the page's style when one is given. Otherwise it comes
     * from the hosting AppBaseActivity's current style. With a null style and a host that is not
     * an AppBaseActivity, no style extra is sent.
     */
    @Override
    public void onOpenWebWindow(String url, String from, JSONObject style) {
        Navigation
                .Request request = new Navigation.Request(getContext(), WebActivity.class)
                .putSerializable("url", url)
                .putSerializable("from", from);

        if (style == null) {
            if (getActivity() instanceof AppBaseActivity) {
                NavigationBarStyle nbs = ((AppBaseActivity) getActivity()).getNavigationBarStyle();
                request.putSerializable("navigationBarStyle", JSONObject.toJSONString(nbs));
            }
        } else {
            request.putSerializable("navigationBarStyle", JSONObject.toJSONString(style));
        }

        request.push();
    }

    @Override
    public ProgressBar bridgeLoadingView() {
        return loadingView;
    }

    @Override
    public boolean onInvokeJsFunction(String funcName, JSONObject param, FXJSBridge.InvokeCallBackListener callback) {
        // Every JavaScript function call is delegated to AppBridge, and its boolean result is
        // returned unchanged.
        return appBridge.onInvokeJsFunction(funcName, param, callback);
    }

    /**
     * The JavaScript bridge sees the result first, then the same result goes to AppBridge's
     * onLoginResult, whatever the request code.
     */
    public void onFragmentActivityResult(final int requestCode, final int resultCode, final Intent data) {
        jsBridge.onActivityResult(requestCode, resultCode, data);
        appBridge.onLoginResult(requestCode, resultCode, data);
    }

    /**
     * Only the JavaScript bridge is given permission results; AppBridge is not called here.
     */
    public void onFragmentRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        jsBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroyView() {
        // The bridge is torn down before the web view it delegates to is destroyed. Nulling the
        // field makes later bridgeWebView calls return null instead of a destroyed view.
        jsBridge.destroy();

        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        binding = null;
        super.onDestroyView();
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Path appended directly to the base URL when the view is created.
     */
    public abstract String webUrl();
}
