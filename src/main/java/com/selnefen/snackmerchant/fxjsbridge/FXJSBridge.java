/*
 * Connects a web page shown in a WebView with native Android features, in both directions. The
 * page calls JavaScriptCore.JsCallAndroidHandler with a JSON string {callFunc, callId,
 * callParams}. That call is moved to the UI thread, checked against the app's origin, and sent
 * through handlerJSCall, whose switch runs the named feature. Unknown names go to the delegate.
 * Every answer returns through callbackToJS, and interim progress goes through jsCallScheduler,
 * both as page-side functions on the same JavaScriptCore global. Native-to-page calls use
 * AndroidCallJsHandler with their own counter and callIdMaps, and are answered through
 * AndroidCallJsBack. The host must supply the WebView and activity through BridgeDelegate and
 * forward onActivityResult and onRequestPermissionsResult here.
 */
package com.selnefen.snackmerchant.fxjsbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.MainTabBarActivity;
import com.selnefen.snackmerchant.MyApplication;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.activity.VideoPlayerActivity;
import com.selnefen.snackmerchant.main.AppBaseActivity;
import com.selnefen.snackmerchant.model.NavigationBarStyle;
import com.selnefen.snackmerchant.qrcode.QRCodeScanActivity;
import com.selnefen.snackmerchant.security.MD5;
import com.selnefen.snackmerchant.security.RSA;
import com.selnefen.snackmerchant.services.DownloadService;
import com.selnefen.snackmerchant.services.UpdateService;
import com.selnefen.snackmerchant.util.AppUri;
import com.selnefen.snackmerchant.util.AppUtil;
import com.selnefen.snackmerchant.util.BiometricUtil;
import com.selnefen.snackmerchant.util.CameraUtil;
import com.selnefen.snackmerchant.util.ColorUtil;
import com.selnefen.snackmerchant.util.FileRequestBody;
import com.selnefen.snackmerchant.util.FileUtil;
import com.selnefen.snackmerchant.util.HttpRequest;
import com.selnefen.snackmerchant.util.LocationUtil;
import com.selnefen.snackmerchant.util.Navigation;
import com.selnefen.snackmerchant.util.NetworkUtil;
import com.selnefen.snackmerchant.util.ObjectUtil;
import com.selnefen.snackmerchant.util.PermissionsManage;
import com.selnefen.snackmerchant.util.SharedPreferencesUtil;
import com.selnefen.snackmerchant.util.StringTool;
import com.selnefen.snackmerchant.util.SystemTool;
import com.selnefen.snackmerchant.util.TimerUtil;
import com.selnefen.snackmerchant.util.Utils;
import com.selnefen.snackmerchant.util.images.ImagePicker;
import com.selnefen.snackmerchant.util.images.ImageSave;
import com.selnefen.snackmerchant.util.images.ImageTool;
import com.selnefen.snackmerchant.views.ActionSheetView;
import com.selnefen.snackmerchant.views.ImageViewer.ImageBean;
import com.selnefen.snackmerchant.views.ImageViewer.ImageViewer;
import com.selnefen.snackmerchant.views.ProgressHUD;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.pgyer.pgyersdk.model.CheckSoftModel;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Holds no WebView or activity of its own: every view and context lookup goes back through the
 * delegate, so the delegate must return the same live objects for the bridge's whole lifetime.
 * Page storage is split by the current page's host, and session storage lives only in this
 * instance's memory.
 */
public class FXJSBridge{

    /**
     * 日志标签，用于Android Studio查找日志
     */
    private static final String TAG = "FXJSBridgeBridge";

    /**
     * 代理对象，关联开发者自定义的方法
     */
    private final BridgeDelegate delegate;

    /**
     * 文件管理类，用于处理应用中的文件，帮助用户快速获取文件内容，省去读取IO的复杂
     */
    private final FileUtil fileUtil;

    /**
     * 相机管理类，让开发者快速调用系统拍照录像功能
     */
    private final CameraUtil cameraUtil;

    /**
     * 位置操控类，帮助用户快速获取当前手机位置
     */
    private LocationUtil locationUtil;

    /**
     * 用于二维码扫描页接管
     */
    private IntentIntegrator intentIntegrator;

    /**
     * 位置接口回调计数器，在请求完成位置获取时，根据缓存的列表对所有对象进行回调，保证每次获取到的位置信息一致。
     * <p> 结果回调后移除列表中的id
     * <p>每次请求获取位置后，缓存将 {@link #locationResultCache} 其回调id缓存
     */
    private final List<Integer> locationResultCache = new ArrayList<>();

    /**
     * 接口回调标识量，默认为0
     * 每当Android调用JavaScript时，标识量加一，并作为callId传给JS
     */
    private int callIdentifier = 0;

    /**
     * 回调映射表，Android调用JavaScript时保存对应的回调，由JS回传结果
     */
    private final Map<Integer, AndroidCallJsBack> callIdMaps = Collections.synchronizedMap(new HashMap<>());

    /**
     * 关联开发，请求扫描NFC模块页面时使用的请求码
     */
    private final int NFC_REQUEST_CODE = 120;

    /**
     * 标记当前WebView加载完成后是否要清空历史记录，使用定时器延迟删除
     */
    private boolean clearHistory = false;

    /**
     * WebSessionStorage
     */
    private final Map<String, Map<String, Object>> sessionStorageMap = new HashMap<>();

    /**
     * 初始化方法，实例化类把必传入 {@link BridgeDelegate}
     *
     * @param delegate 代理对象
     */
    public FXJSBridge(BridgeDelegate delegate) {
        // The delegate is stored first because getContext and getWebView read it. setupWebView
        // runs last, after fileUtil and cameraUtil exist, because the WebView callbacks it
        // installs use fileUtil. So the delegate must already return its WebView and activity
        // while this constructor runs.
        this.delegate = delegate;
        this.fileUtil = new FileUtil(getContext());
        this.cameraUtil = new CameraUtil(getContext());
        this.setupWebView();
    }

    /**
     * 通知JS页面进入前台
     */
    public void postResume() {
        // Sends {"callFunc":"onResume","callId":n} with no "params" key, because param is null.
        // The callback stored for that id is null, so any reply from the page is ignored in
        // AndroidCallJsBack.
        AndroidCallJsHandler("onResume", null, null);
    }

    /**
     * 通知JS页面进入后台
     */
    public void postPause() {
        AndroidCallJsHandler("onPause", null, null);
    }

    /**
     * 配置 WebView，用于FXJSBridge与JS进行交互的web视图容器
     * <p>在使用该对象将会初始化该视图，并且把该WebView当前页消息传送给 {@link BridgeDelegate}
     * <p>该方法暂时固定使用 {@link JavaScriptCore} 作为 WebView 的交互桥
     */
    private void setupWebView() {
        // Every WebView cache is cleared each time a bridge is built, so every bridge starts from
        // an empty cache. The settings below enable JavaScript, DOM storage and file access. These
        // are what the bridge scripts and the local-file interception below depend on.
        final WebView webView = this.getWebView();
        // 清除WebView缓存
        QbSdk.clearAllWebViewCache(this.getContext(), true);
        // 打印当前是否使用的X5内核
        Log.i(TAG, "WebView isX5Core: " + QbSdk.isX5Core());
        // The User-Agent keeps the engine's own string and appends "<project>/<version> <bridge
        // name>/1.0.0". For example, project Shop at version 2.1 gives "... Shop/2.1 <bridge
        // name>/1.0.0", which the page can detect.
        WebSettings webSettings = webView.getSettings();
        // 设置WebView的User-Agent，并携带项目相关信息
        webSettings.setUserAgentString(String.format("%1$s %2$s/%3$s %4$s/1.0.0", webSettings.getUserAgentString(), AppUtil.getProjectName(), AppUtil.getVersionName(), this.getContext().getString(R.string.js_bridge_name)));
        // JavaScript must stay enabled: both evaluateJavascript calls and the injected
        // JavaScriptCore object depend on it.
        webSettings.setJavaScriptEnabled(true);                                                                 // 允许WebView使用JavaScript
        webSettings.setDefaultTextEncodingName("UTF-8");                                              // 设置编码
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);                    // JS脚本与window.open结合使用， WebView 默认为false
        webSettings.setAllowFileAccess(true);                                                                // 允许WebView加载本地文件
        webSettings.setLoadsImagesAutomatically(true);                                                 // 设置WebView是否加载图片资源
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);     // HTML内容占满视图，网页内容排版结构
        webSettings.setLoadWithOverviewMode(true);                                                   // 设置WebView是否以概览模式加载页面
        webSettings.setSupportMultipleWindows(true);                                                // 设置WebView是否支持多窗口
        webSettings.setDomStorageEnabled(true);                                                          // 设置WebView本地存储
        webSettings.setSupportZoom(false);                                                                   // 设置WebView是否允许缩放
        webSettings.setBuiltInZoomControls(false);                                              // 设置WebView是否启用内置缩放机制
        webSettings.setDisplayZoomControls(false);                                            // 设置WebView是否显示缩放控件
        webSettings.setUseWideViewPort(true);                                                     // 设置WebView是否使用宽视图模式，会影响到HTML的显示
        webSettings.setLoadWithOverviewMode(true);                                          // 设置WebView是否以概览模式加载页面
        // The client handles three things: loading local files the page refers to by bridge paths,
        // showing and hiding the loading bar, and the one-shot history clearing asked for by
        // "replace".
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // No URL is taken over here; every navigation follows the engine's default.
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                // Every request URL is first tried as a bridge file path. A non-empty result means
                // it names a local file, which is streamed back with a MIME type taken from
                // fileUtil. Anything else loads normally over the network.
                String file = fileUtil.jsFile2AndroidFile(s);
                if (!TextUtils.isEmpty(file)) {
                    // The content resolver needs a scheme to open the file. For example,
                    // "/data/user/x.png" becomes "file:/data/user/x.png".
                    if (!file.startsWith("file:")) {
                        file = "file:" + file;
                    }
                    try {
                        // If the file cannot be opened, the error is reported and the request
                        // falls through to default loading instead of returning an empty response.
                        Uri uri = Uri.parse(file);
                        InputStream is = getContext().getContentResolver().openInputStream(uri);
                        String mimeType = fileUtil.getMimeType(file);
                        return new WebResourceResponse(mimeType, "utf-8", is);
                    } catch (FileNotFoundException e) {
                        MyApplication.reportException(e);
                        e.printStackTrace();
                    }
                }
                // Reached for every non-local URL, and for a local one that failed to open.
                return super.shouldInterceptRequest(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // The loading bar is optional. Pages under the app's own origin start with it
                // hidden; any other page shows it until onPageFinished or the progress updates.
                if (getLoadingView() != null) {
                    if (s.startsWith(new AppUri(getContext()).getOrigin())) {
                        getLoadingView().setVisibility(View.GONE);
                    } else {
                        getLoadingView().setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // The delegate is told first, then the loading bar is hidden and the page title
                // copied onto the activity.
                super.onPageFinished(webView, s);
                // 调用代理方法，告知开发者页面已加载完毕
                delegate.onWebViewShow(webView, s);
                if (getLoadingView() != null) {
                    getLoadingView().setVisibility(View.GONE);
                }
                String title = webView.getTitle();
                // Only an AppBaseActivity host takes the page title.
                if (!TextUtils.isEmpty(title) && getContext() instanceof AppBaseActivity) {
                    getContext().setTitle(title);
                }
                // The clearHistory flag set by "replace" is consumed once, on the next finished
                // load. History and cache are cleared after a 0.1 delay from TimerUtil, so the
                // page that was just loaded is already in place. Resetting the flag stops later
                // loads from clearing again.
                if (clearHistory) {
                    new TimerUtil().scheduleDelay(0.1, () -> {
                        webView.clearHistory();
                        webView.clearCache(true);
                        clearHistory = false;
                    });
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Only window.open or target-blank requests that come from a link are handed to
                // the delegate as a new window, tagged "createWindow" with no bar style. Returning
                // true tells the engine the window is handled here. Other kinds fall back to the
                // default.
                if (view.getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    String extra = view.getHitTestResult().getExtra();
                    delegate.onOpenWebWindow(extra, "createWindow", null);
                    return true;
                }
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProcess) {
                // The delegate and the optional loading bar both get the same 0–100 value.
                delegate.onProgressChanged(newProcess);
                if (getLoadingView() != null) {
                    getLoadingView().setProgress(newProcess);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                // Titles can arrive before the page finishes; both places set the title only for
                // AppBaseActivity hosts.
                if (!TextUtils.isEmpty(s) && getContext() instanceof AppBaseActivity) {
                    getContext().setTitle(s);
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                ArrayList<String> types = new ArrayList<>();
                if (acceptType.contains("image")) {
                    types.add("image");
                }
                if (acceptType.contains("video")) {
                    types.add("video");
                }

                if (!types.isEmpty()) {
                    // A one-element array is used so the action-sheet lambdas can set the camera
                    // choice that the captured picker callback reads when it later runs.
                    boolean[] useCamera = new boolean[]{false};

                    // The picker runs only after the user picks a sheet action, with a limit of
                    // one item. The first path or file is passed to the WebView's callback.
                    TimerUtil.TimerCallBack back = () -> ImagePicker.selectImages(getContext(), 1, useCamera[0], types.toArray(new String[0]), new ImagePicker.OnPickListener() {
                        @Override
                        public void onSelect(List<String> paths) {
                            // Only the first selected path is returned, since the chooser was
                            // opened for a single file.
                            Uri uri = Uri.parse(paths.get(0));
                            uploadMsg.onReceiveValue(uri);
                        }

                        @Override
                        public void onFile(List<FileUtil.FileInfo> fileInfoList) {
                            // Picked file info uses bridge paths, so it is turned back into an
                            // Android path before it is handed to the WebView.
                            String path = fileUtil.jsFile2AndroidFile(fileInfoList.get(0).path);
                            Uri uri = Uri.parse(path);
                            uploadMsg.onReceiveValue(uri);
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling and failing both answer with null, which tells the page
                            // that no file was chosen.
                            uploadMsg.onReceiveValue(null);
                        }

                        @Override
                        public void onFailure(String message) {
                            uploadMsg.onReceiveValue(null);
                        }
                    });

                    // Both sheet actions run the same picker callback; they differ only in the
                    // camera flag they set first.
                    new ActionSheetView(getContext()).
                            setTitle("选择照片").
                            addDefaultAction("拍摄", item -> {
                                useCamera[0] = true;
                                back.run();
                            }).
                            addDefaultAction("相册选择", item -> {
                                useCamera[0] = false;
                                back.run();
                            }).show();
                } else {
                    // A null type list means the file chooser does not filter by type.
                    fileUtil.chooseFile(null, new FileUtil.OnChooseListener() {
                        @Override
                        public void success(FileUtil.FileInfo fileInfo) {
                            // Like the picker path, the chosen bridge path is mapped back to an
                            // Android path before it is given to the page.
                            String path = fileUtil.jsFile2AndroidFile(fileInfo.path);
                            Uri uri = Uri.parse(path);
                            uploadMsg.onReceiveValue(uri);
                        }

                        @Override
                        public void failure(String reason) {
                            uploadMsg.onReceiveValue(null);
                        }
                    });
                }
            }
        });
        // Exposes the JavaScriptCore inner class under that global name. The page calls its two
        // annotated methods, and the evaluated scripts in this class call the page's own functions
        // under the same global name.
        webView.addJavascriptInterface(new JavaScriptCore(), "JavaScriptCore");
    }

    /**
     * 刷新 WebView
     */
    public void reload() {
        // Reloads whatever the delegate's WebView shows, without touching the clearHistory flag.
        this.getWebView().reload();
    }

    /**
     * 获取需要绑定的 WebView，定义为{@link #FXJSBridge(BridgeDelegate)} 中传入的代理对象
     * 用于进行注入桥的绑定，与JavaScript进行交互
     *
     * @return FXJSBridge有关联的WebView
     */
    private WebView getWebView() {
        // Not cached: each call asks the delegate again, so the delegate's answer decides which
        // WebView every script goes to.
        return this.delegate.bridgeWebView();
    }

    /**
     * 获取Activity上下文
     *
     * @return 代理提供的Activity
     */
    private FragmentActivity getContext() {
        // Used for dialogs, intents, runOnUiThread and finishing; it must be a live
        // FragmentActivity whenever a call arrives.
        return this.delegate.bridgeActivity();
    }

    /**
     * 获取加载进度条
     *
     * @return 自定义样式的进度条，可以为null
     */
    private ProgressBar getLoadingView() {
        // May be null, so every caller checks it before use.
        return this.delegate.bridgeLoadingView();
    }

    /**
     * Android端调用JS端的方法，并保存对应的回调，等待JS回传结果
     *
     * @param funcName js监听的方法的名字
     * @param param    对应JavaScript中的参数
     * @param back     给对象方法调用结果回调
     */
    public void AndroidCallJsHandler(String funcName, Object param, AndroidCallJsBack back) {
        // The pre-increment gives ids 1, 2, 3 and so on; id 0 is never sent. These ids are
        // separate from the callIds the page assigns for its own calls into Android.
        int callId = ++this.callIdentifier;
        this.callIdMaps.put(callId, back);
        final JSONObject bodyData = new JSONObject();
        bodyData.put("callFunc", funcName);
        bodyData.put("callId", callId);
        // The "params" key is left out entirely when there is nothing to send.
        if (param != null) {
            bodyData.put("params", param);
        }
        // The JSON is encoded twice: once to text, then as a JSON string literal. The page
        // function therefore receives a quoted string, not an object. For example,
        // {"callFunc":"onPause","callId":2} is passed as the single string
        // "{\"callFunc\":\"onPause\",\"callId\":2}".
        String jsScript = "JavaScriptCore.AndroidCallJsHandler(" + JSON.toJSONString(bodyData.toJSONString()) + ")";
        // The script's return value is ignored; the page's answer comes back later through
        // JavaScriptCore.AndroidCallJsBack, matched by callId.
        this.getWebView().evaluateJavascript(jsScript, null);
    }

    /**
     * FXJSBridge轮训处理 JS端发来的Bridge调用
     *
     * @param callParam 形如 {"callFunc":"xxxx","callId": 0, "callParams": {} }
     */
    private void handlerJSCall(String callParam) {
        // Runs on the UI thread. callFunc must be present, because a Java switch on a null string
        // throws NullPointerException. Every case that reads callParamsParam also needs the page
        // to send a callParams object.
        JSONObject callParamDict = JSONObject.parseObject(callParam);
        Integer callId = callParamDict.getInteger("callId");
        String callFuncParam = callParamDict.getString("callFunc");
        JSONObject callParamsParam = callParamDict.getJSONObject("callParams");

        // Each case answers the page through callbackToJS with the same callId, either at once or
        // from a later callback. A name not listed here goes to handlerCustomFunc.
        switch (callFuncParam) {

            // Defaults: confirm text "确定", cancel button shown, no text input, and not cancelable,
            // since getBooleanValue turns a missing key into false.
            case "showModal": {
                String title = callParamsParam.getString("title");
                String message = callParamsParam.getString("message");
                String confirmText = ObjectUtil.onDefaultValue(callParamsParam.getString("confirmText"), "确定");
                boolean cancelable = callParamsParam.getBooleanValue("cancelable");
                Boolean showCancel = ObjectUtil.onDefaultValue(callParamsParam.getBoolean("showCancel"), true);
                Boolean editable = ObjectUtil.onDefaultValue(callParamsParam.getBoolean("editable"), false);
                String placeholderText = callParamsParam.getString("placeholderText");
                EditText editText = new EditText(getContext());
                // One listener serves both buttons and the cancel path. Positive gives
                // confirm=true; negative gives cancel=true; the cancel path passes 0, so both are
                // false. For example, tapping cancel on an editable dialog with "abc" typed sends
                // {"confirm":false,"cancel":true,"content":"abc"}.
                DialogInterface.OnClickListener listener = (dialogInterface, which) -> {
                    JSONObject data = new JSONObject();
                    data.put("confirm", which == DialogInterface.BUTTON_POSITIVE);
                    data.put("cancel", which == DialogInterface.BUTTON_NEGATIVE);
                    if (editable) {
                        data.put("content", editText.getText().toString());
                        Utils.hideKeyBoard(editText);
                    }
                    callbackToJS(callId, true, data);
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).
                        setTitle(title).
                        setMessage(message).
                        setCancelable(cancelable);
                // The input box is created for every modal but only added to the dialog when
                // editable is true, and only then is its text sent.
                if (editable) {
                    editText.setTextSize(15.0F);
                    editText.setHint(placeholderText);
                    builder.setView(editText);
                }
                builder.setPositiveButton(confirmText, listener);
                if (showCancel) {
                    builder.setNegativeButton(ObjectUtil.onDefaultValue(callParamsParam.getString("cancelText"), "取消"), listener);
                }
                // 弹窗被取消时，按既非确认也非取消回调
                builder.setOnCancelListener(dialogInterface -> listener.onClick(dialogInterface, 0));
                // Buttons exist only after show(), so the colour changes must follow it.
                AlertDialog dialog = builder.show();
                String confirmColor = callParamsParam.getString("confirmColor");
                if (!TextUtils.isEmpty(confirmColor)) {
                    try {
                        // A colour string ColorUtil cannot parse is reported and the button keeps
                        // its default colour; the dialog stays up either way.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ColorUtil.parseCssColor(confirmColor));
                    } catch (Exception e) {
                        MyApplication.reportException(e);
                    }
                }
                String cancelColor = ObjectUtil.onDefaultValue(callParamsParam.getString("cancelColor"), "#333333");
                try {
                    // The cancel colour defaults to "#333333". Any exception from setting it is
                    // reported rather than allowed to break the modal.
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ColorUtil.parseCssColor(cancelColor));
                } catch (Exception e) {
                    MyApplication.reportException(e);
                }
            }
            break;
            case "updateManager.onCheckForUpdate":
                // Maps the update check onto {hasUpdate, currentVersion, newVersion};
                // currentVersion always comes from this app, not from the check result.
                UpdateService.checkUpdate(getContext(), new UpdateService.Callback() {
                    @Override
                    public void onSuccess(CheckSoftModel result) {
                        JSONObject json = new JSONObject();
                        json.put("hasUpdate", result.isBuildHaveNewVersion());
                        json.put("currentVersion", AppUtil.getVersionName());
                        json.put("newVersion", result.getBuildVersion());
                        callbackToJS(callId, true, json);
                    }

                    @Override
                    public void onFailure(String error) {
                        callbackToJS(callId, false, null, null, error);
                    }
                });
                break;
            case "updateManager.beginUpdate":
                // When no newer build exists, the call fails with a message. Otherwise it succeeds
                // with a message while the install goes on in UpdateService; there is no later
                // completion callback here.
                UpdateService.checkAutoInstall(getContext(), new UpdateService.Callback() {
                    @Override
                    public void onSuccess(CheckSoftModel result) {
                        if (!result.isBuildHaveNewVersion()) {
                            callbackToJS(callId, false, null, null, "已是最新版本");
                        } else {
                            callbackToJS(callId, true, null, null, "更新中");
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        callbackToJS(callId, false, null, null, error);
                    }
                });
                break;

            case "setNavigationBarStyle": {
                // The parsed style goes straight to the delegate; no result is sent back for this
                // call.
                NavigationBarStyle style = NavigationBarStyle.parseJSON(callParamsParam);
                delegate.setNavigationBarStyle(style);
            }
            break;
            case "setSessionStorage": {
                // An empty or missing key is rejected before anything is stored.
                String key = callParamsParam.getString("key");
                if (TextUtils.isEmpty(key)) {
                    callbackToJS(callId, false, "key 不能为空");
                    break;
                }
                Object value = callParamsParam.get("value");
                // Values are kept as parsed JSON objects, not strings, in the per-host map from
                // getSessionStorage.
                SessionStorage sessionStorage = this.getSessionStorage();
                sessionStorage.put(key, value);
                // apply() registers the map under the host, which matters the first time a host
                // stores anything; later calls find the map already registered.
                sessionStorage.apply();
                callbackToJS(callId, true, "操作成功");
            }
            break;
            case "removeSessionStorage": {
                String key = callParamsParam.getString("key");
                // An empty key clears the host's whole session map, because SessionStorage.remove
                // treats an empty key that way.
                SessionStorage sessionStorage = this.getSessionStorage();
                sessionStorage.remove(key);
                sessionStorage.apply();
                callbackToJS(callId, true, "操作成功");
            }
            break;
            case "getSessionStorage": {
                String key = callParamsParam.getString("key");
                SessionStorage sessionStorage = this.getSessionStorage();
                // An empty key returns the live map for the whole host; otherwise a one-entry map
                // is returned, with a null value when the key is absent.
                if (TextUtils.isEmpty(key)) {
                    callbackToJS(callId, true, sessionStorage.getAll());
                    break;
                }
                Map<String, Object> map = new HashMap<>();
                map.put(key, sessionStorage.get(key));
                callbackToJS(callId, true, map);
            }
            break;

            case "setLocalStorage": {
                // Local storage is persistent and, like session storage, kept separately for each
                // page host.
                String key = callParamsParam.getString("key");
                if (TextUtils.isEmpty(key)) {
                    callbackToJS(callId, false, "key 不能为空");
                    break;
                }
                Object value = callParamsParam.get("value");
                this.getSharedPreferencesUtil().put(key, value);
                callbackToJS(callId, true, "操作成功");
            }
            break;
            case "getLocalStorage": {
                String key = callParamsParam.getString("key");
                // Every entry is read up front, though only the empty-key branch uses the full
                // set.
                Map<String, ?> all = this.getSharedPreferencesUtil().getAll();
                Map<String, Object> map = new HashMap<>();
                if (TextUtils.isEmpty(key)) {
                    // Stored strings that parse as JSON come back as values, and the rest stay as
                    // strings. For example, "42" returns the number 42, "{\"a\":1}" returns an
                    // object, and "hello" fails to parse and is returned as "hello".
                    all.forEach((k, v) -> {
                        if (v instanceof String) {
                            try {
                                map.put(k, JSON.parse((String) v));
                            } catch (Exception e) {
                                MyApplication.reportException(e);
                                map.put(k, v);
                            }
                        } else {
                            map.put(k, v);
                        }
                    });
                } else {
                    // A missing key gives null, which is put into the result map under that key.
                    Object object = this.getSharedPreferencesUtil().getObject(key, null);
                    if (object instanceof String) {
                        try {
                            map.put(key, JSON.parse((String) object));
                        } catch (Exception e) {
                            MyApplication.reportException(e);
                            map.put(key, object);
                        }
                    } else {
                        map.put(key, object);
                    }
                }
                callbackToJS(callId, true, map);
            }
            break;
            case "clearCache": {
                // Each flag defaults to false when missing, so a call with no flags clears only
                // the cache directory.
                boolean clearWebview = callParamsParam.getBooleanValue("webview");
                boolean clearLocal = callParamsParam.getBooleanValue("localStorage");
                boolean clearSession = callParamsParam.getBooleanValue("sessionStorage");

                if (clearWebview) {
                    this.getWebView().clearCache(true);
                    this.getWebView().clearHistory();
                    this.getWebView().clearFormData();
                }
                if (clearLocal) {
                    this.getSharedPreferencesUtil().clear();
                }
                if (clearSession) {
                    this.getSessionStorage().clear().apply();
                }
                // The bridge's file cache directory is cleared on every clearCache call, whatever
                // the flags say.
                this.fileUtil.clearCacheDir();
                callbackToJS(callId, true, "清除成功");
            }
            break;
            case "removeLocalStorage": {
                String key = callParamsParam.getString("key");
                // An empty key wipes every local value for the current host.
                if (TextUtils.isEmpty(key)) {
                    this.getSharedPreferencesUtil().clear();
                } else {
                    this.getSharedPreferencesUtil().remove(key);
                }
                callbackToJS(callId, true, "操作成功");
            }
            break;

            case "saveImageToPhoto":
            case "saveMediaToPhoto": {
                // "url" is preferred and "image" is the fallback key, which keeps both action
                // names working.
                String url = ObjectUtil.withValue(callParamsParam.getString("url"), callParamsParam.getString("image"));
                if (TextUtils.isEmpty(url)) {
                    callbackToJS(callId, false, "地址不能为空");
                    break;
                }
                // Remote addresses are downloaded in the background while a HUD is shown; the
                // success or failure callback closes it and answers the page.
                if (StringTool.checkIsHttp(url)) {
                    ProgressHUD.showProgress(getContext(), "请稍候...");
                    ImageSave.saveMedia(url, new ImageSave.Result<String>() {
                        @Override
                        public void success(String data) {
                            ProgressHUD.dismiss();
                            callbackToJS(callId, true, null, null, "保存成功");
                        }

                        @Override
                        public void failure(String error) {
                            ProgressHUD.dismiss();
                            callbackToJS(callId, false, null, null, error);
                        }
                    });
                    break;
                }
                // Any non-http value is treated as base64 image data and saved at once on the UI
                // thread.
                Bitmap bitmap = ImageTool.base64ToBitmap(url);
                boolean success = ImageSave.saveFromBitmap(bitmap, null);
                if (success) {
                    callbackToJS(callId, true, "保存成功");
                } else {
                    callbackToJS(callId, false, "保存失败");
                }
            }
            break;

            case "playVideo": {
                String url = callParamsParam.getString("url");
                if (TextUtils.isEmpty(url)) {
                    callbackToJS(callId, false, "视频地址不能为空");
                    break;
                }
                try {
                    // parseUri turns the page's path or URL into a Uri and can throw. Any
                    // exception is reported and returned as the failure message.
                    Uri uri = this.fileUtil.parseUri(url);
                    Navigation.Request request = new Navigation.Request(getContext(), VideoPlayerActivity.class);
                    request.putSerializable("url", uri.toString());
                    request.push();
                    // Success means the player screen was pushed, not that playback started.
                    callbackToJS(callId, true, "成功");
                } catch (Exception e) {
                    MyApplication.reportException(e);
                    callbackToJS(callId, false, e.getMessage());
                }
            }
            break;
            case "previewFile": {
                String url = callParamsParam.getString("url");
                if (TextUtils.isEmpty(url)) {
                    callbackToJS(callId, false, "文件地址不能为空");
                    break;
                }
                ProgressHUD.showProgress(getContext(), "请稍后...");
                // The file is downloaded into "tmp/filepreview" under the bridge's root path, then
                // opened with the system's handler.
                DownloadService.downloadFile(getContext(), url, new File(this.fileUtil.getRootPath(), "/tmp/filepreview/"), new DownloadService.DownloadListener() {
                    @Override
                    public void onSuccess(File file) {
                        ProgressHUD.dismiss();
                        fileUtil.openFile(file);
                        callbackToJS(callId, true, null);
                    }

                    @Override
                    public void onFailure(String error) {
                        ProgressHUD.dismiss();
                        callbackToJS(callId, false, null, null, error);
                    }
                });
            }
            break;
            case "previewImage":
            case "previewMedia": {
                JSONArray urls = callParamsParam.getJSONArray("urls");
                if (urls == null || urls.isEmpty()) {
                    callbackToJS(callId, false, "urls不能为空");
                    break;
                }
                Integer current = callParamsParam.getInteger("current");
                // A missing or too-large index starts at the first item. For example, 3 URLs with
                // current 5 open at index 0.
                if (current == null || current >= urls.size()) {
                    current = 0;
                }
                // An address that parseUri rejects becomes an empty ImageBean, so every later item
                // keeps its index and current still points at the right one.
                List<ImageBean> list = urls.toJavaList(String.class).stream().map(url -> {
                    try {
                        Uri uri = this.fileUtil.parseUri(url);
                        return ImageBean.with(uri.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return new ImageBean();
                }).collect(Collectors.toList());
                new ImageViewer(getContext()).
                        setData(list).
                        setPosition(current).
                        show();
                callbackToJS(callId, true, "成功");
            }
            break;
            case "compressImage": {
                String url = callParamsParam.getString("src");
                if (TextUtils.isEmpty(url)) {
                    callbackToJS(callId, false, null, null, "图片路径不能为空");
                    break;
                }
                // The page passes a bridge path; an empty result means it does not map to a local
                // file.
                url = this.fileUtil.jsFile2AndroidFile(url);
                if (TextUtils.isEmpty(url)) {
                    callbackToJS(callId, false, null, null, "图片不存在");
                    break;
                }

                try {
                    Bitmap bitmap = ImageTool.load(url);
                    Integer compressHeight = callParamsParam.getInteger("compressHeight");
                    Integer compressedWidth = callParamsParam.getInteger("compressedWidth");
                    Float compressedSize = callParamsParam.getFloat("compressedSize");

                    // The bitmap is resized only when the page gives a width or a height;
                    // compressedSize alone only re-encodes.
                    if (compressedWidth != null || compressHeight != null) {
                        bitmap = ImageTool.zoomImage(bitmap, compressedWidth, compressHeight);
                    }

                    String finalUrl = url;
                    // The compressed result is copied into the cache directory under the source
                    // file's name. For example, src ".../a.jpg" yields a cache entry named
                    // "a.jpg", and its file info is returned to the page.
                    ImageTool.compressImageAsync(bitmap, compressedSize, result -> {
                        System.out.println(result);
                        try {
                            FileUtil.FileInfo fileInfo = this.fileUtil.copyToCacheDir(result, new File(finalUrl).getName());
                            callbackToJS(callId, true, JSONObject.toJSON(fileInfo), null, null);
                        } catch (Exception e) {
                            callbackToJS(callId, false, null, null, e.getMessage());
                        }
                    });

                } catch (Exception e) {
                    // Load or resize errors are caught here, before the asynchronous step starts.
                    callbackToJS(callId, false, null, null, e.getMessage());
                }
            }
            break;
            case "getClipboardData": {
                JSONObject data = new JSONObject();
                data.put("data", Utils.getClipboardContent(this.getContext()));
                callbackToJS(callId, true, data);
            }
            break;
            case "setClipboardData": {
                String data = callParamsParam.getString("data");
                // The toast is shown only when the copy succeeds; a failed copy answers with
                // success false and no data.
                if (Utils.copyToClipboard(getContext(), data)) {
                    ProgressHUD.showToast(getContext(), "内容已复制", 1500);
                    callbackToJS(callId, true, null);
                } else {
                    callbackToJS(callId, false, null);
                }
            }
            break;
            case "enableStickyViewForSpecificWhenKeyboardIsUp": {
                // No result is sent for either keyboard mode; ADJUST_RESIZE shrinks the window
                // above the keyboard, and the next case turns that off.
                getContext().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            break;
            case "disableStickyViewForSpecificWhenKeyboardIsUp": {
                getContext().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
            break;
            case "getSystemInfo": {
                JSONObject data = new JSONObject();
                data.put("os", "Android");
                data.put("osVersion", SystemTool.getSystemVersion());
                data.put("language", SystemTool.getSystemLanguage());
                data.put("brand", SystemTool.getDeviceBrand());
                data.put("model", SystemTool.getDeviceModel());
                data.put("app", AppUtil.getProjectName());
                data.put("appVersion", AppUtil.getVersionName());
                data.put("console", SharedPreferencesUtil.getConsoleEnable());
                // useTabbar is true only when the app's main activity class is MainTabBarActivity.
                data.put("useTabbar", MyApplication.getAppMainActivityClass() == MainTabBarActivity.class);
                data.put("statusBarHeight", AppUtil.getStatusBarHeight(getContext()));
                callbackToJS(callId, true, data);
            }
            break;
            case "closeWindow": {
                // The root activity of a task is never finished here, so the last screen cannot be
                // closed from the page.
                if (getContext().isTaskRoot()) {
                    callbackToJS(callId, false, null, null, "无法关闭当前窗口");
                } else {
                    // The answer is sent before finish(). On the UI thread, runOnUiThread runs the
                    // script right away, so it is evaluated while the activity is still alive.
                    callbackToJS(callId, true, "success");
                    getContext().finish();
                }
            }
            break;
            case "print": {
                // Output only goes to standard out; the page gets no answer for this call.
                JSONObject content = callParamsParam.getJSONObject("content");
                System.out.println(content);
            }
            break;
            case "getUUID": {
                JSONObject data = new JSONObject();
                data.put("uuid", Utils.getUUID());
                callbackToJS(callId, true, data);
            }
            break;
            case "getNetworkType": {
                JSONObject data = new JSONObject();
                // The network type name is lower-cased before it is returned.
                data.put("type", NetworkUtil.shared().getNetType(getContext()).getType().toLowerCase());
                callbackToJS(callId, true, data);
            }
            break;
            case "getLocation": {
                // The location helper is created once and reused, so its listener and started
                // state carry over between calls.
                if (this.locationUtil == null) {
                    this.locationUtil = new LocationUtil(getContext());
                }
                Log.d(TAG, "handlerJSCall: " + locationUtil.isStarted());
                // Each call's id is queued first. If a fix is already under way, the call just
                // waits for it. For example, ids 4 and 5 arriving during one lookup both receive
                // the same location.
                this.locationResultCache.add(callId);
                if (locationUtil.isStarted()) {
                    break;
                }
                // The listener is only set when no lookup is running, which is when a new lookup
                // starts.
                locationUtil.setNeedAddress(true);
                locationUtil.setLocationListener(new LocationUtil.ILocationListener() {
                    @Override
                    public void onLocation(Location location) {
                        // Every queued caller gets the same result and the queue is then emptied,
                        // so the next getLocation starts a fresh lookup.
                        locationResultCache.forEach(item -> callbackToJS(item, true, location));
                        locationResultCache.clear();
                    }

                    @Override
                    public void onFailure(String error, int code) {
                        // On failure each caller gets the error text as data, the helper's code,
                        // and a fixed failure message.
                        locationResultCache.forEach(item -> callbackToJS(item, false, error, code, "定位失败"));
                        locationResultCache.clear();
                    }
                });
                locationUtil.start();
            }
            break;
            case "takeMedia": {
                String mediaType = ObjectUtil.onDefaultValue(callParamsParam.getString("mediaType"), "image");
                String camera = callParamsParam.getString("camera");
                // isFront is three-valued: "front" gives true, any other value gives false, and a
                // missing key gives null, leaving the choice to CameraUtil.
                Boolean isFront = camera == null ? null : Objects.equals(camera, "front");
                String ocrType = callParamsParam.getString("ocrType");
                this.cameraUtil.take(mediaType, ocrType, isFront, new CameraUtil.OnTakeListener() {
                    @Override
                    public void onSelect(String path) {
                        try {
                            // A plain path from the camera is turned into file info; errors while
                            // doing so are reported and answered as a failure.
                            FileUtil.FileInfo fileInfo = fileUtil.createFileInfo(new File(path));
                            callbackToJS(callId, true, JSONObject.toJSON(fileInfo), null, "Success");
                        } catch (Exception e) {
                            MyApplication.reportException(e);
                            callbackToJS(callId, false, null, null, e.getMessage());
                        }
                    }

                    @Override
                    public void onFile(FileUtil.FileInfo info) {
                        callbackToJS(callId, true, JSONObject.toJSON(info), null, "Success");
                    }

                    @Override
                    public void onCancel() {
                        callbackToJS(callId, false, null, null, "用户取消");
                    }

                    @Override
                    public void onFailure(String message) {
                        callbackToJS(callId, false, null, null, message);
                    }
                });
            }
            break;
            case "chooseFile": {
                // A missing fileType becomes an empty array, so the chooser applies no type
                // filter.
                String[] typeArray = ObjectUtil.onDefaultValue(callParamsParam.getJSONArray("fileType"), new JSONArray()).toArray(new String[0]);
                this.fileUtil.chooseFile(typeArray, new FileUtil.OnChooseListener() {
                    @Override
                    public void success(FileUtil.FileInfo fileInfo) {
                        Object data = JSONObject.toJSON(fileInfo);
                        callbackToJS(callId, true, data);
                    }

                    @Override
                    public void failure(String reason) {
                        callbackToJS(callId, false, null, null, reason);
                    }
                });
            }
            break;
            case "chooseImage": {
                // Defaults: one image, camera allowed.
                Integer count = ObjectUtil.onDefaultValue(callParamsParam.getInteger("count"), 1);
                Boolean enableCamera = ObjectUtil.onDefaultValue(callParamsParam.getBoolean("enableCamera"), true);
                ImagePicker.selectImages(getContext(), count, enableCamera, new ImagePicker.OnPickListener() {
                    @Override
                    public void onSelect(List<String> paths) {
                        if (paths.isEmpty()) {
                            callbackToJS(callId, false, "操作失败");
                            return;
                        }
                        // Each chosen path is copied into the cache directory; any that fail to
                        // copy are quietly dropped, so picSrc may be shorter than the selection.
                        List<String> filePaths = paths.stream().map(item -> {
                            try {
                                FileUtil.FileInfo fileInfo = fileUtil.copyToCacheDir(new File(item), null);
                                return fileInfo.path;
                            } catch (Exception e) {
                                return null;
                            }
                        }).filter(Objects::nonNull).collect(Collectors.toList());
                        JSONObject data = new JSONObject();
                        data.put("picSrc", filePaths);
                        // picPath is always an empty list.
                        data.put("picPath", new ArrayList<>());
                        callbackToJS(callId, true, data);
                    }

                    @Override
                    public void onFile(List<FileUtil.FileInfo> fileInfoList) {
                        JSONObject data = new JSONObject();
                        data.put("picSrc", fileInfoList.stream().map(item -> {
                            return item.path;
                        }).collect(Collectors.toList()));
                        data.put("picPath", new ArrayList<>());
                        callbackToJS(callId, true, data);
                    }

                    @Override
                    public void onCancel() {
                        callbackToJS(callId, false, null, null, "用户取消");
                    }

                    @Override
                    public void onFailure(String message) {
                        callbackToJS(callId, false, null, null, message);
                    }
                });
            }
            break;
            case "chooseMedia": {
                Integer count = ObjectUtil.onDefaultValue(callParamsParam.getInteger("count"), 1);
                String[] types = ObjectUtil.onDefaultValue(callParamsParam.getJSONArray("mediaType"), new JSONArray()).toArray(new String[0]);
                // Unlike chooseImage, the camera is off unless enableCamera is sent.
                Boolean enableCamera = ObjectUtil.onDefaultValue(callParamsParam.getBoolean("enableCamera"), false);
                ImagePicker.selectImages(getContext(), count, enableCamera, types, new ImagePicker.OnPickListener() {
                    @Override
                    public void onSelect(List<String> paths) {
                        if (paths.isEmpty()) {
                            callbackToJS(callId, false, "操作失败");
                            return;
                        }
                        ArrayList<Object> data = new ArrayList<>();
                        for (String path : paths) {
                            try {
                                // Copy failures are reported and skipped; the call still succeeds
                                // with the files that copied.
                                FileUtil.FileInfo fileInfo = fileUtil.copyToCacheDir(new File(path), null);
                                data.add(JSONObject.toJSON(fileInfo));
                            } catch (Exception e) {
                                MyApplication.reportException(e);
                                e.printStackTrace();
                            }
                        }
                        callbackToJS(callId, true, data, null, "Success");
                    }

                    @Override
                    public void onFile(List<FileUtil.FileInfo> fileInfoList) {
                        callbackToJS(callId, true, fileInfoList, null, "Success");
                    }

                    @Override
                    public void onCancel() {
                        callbackToJS(callId, false, null, null, "用户取消");
                    }

                    @Override
                    public void onFailure(String message) {
                        callbackToJS(callId, false, null, null, message);
                    }
                });
            }
            break;
            case "showActionSheet": {
                String title = callParamsParam.getString("title");
                String message = callParamsParam.getString("message");
                JSONArray items = callParamsParam.getJSONArray("items");
                // At least one item is needed; an empty sheet is refused.
                if (items == null || items.isEmpty()) {
                    callbackToJS(callId, false, "选项不能为空");
                    break;
                }
                ActionSheetView sheetView = new ActionSheetView(getContext()).
                        setTitle(title).
                        setMessage(message);
                for (int x = 0; x < items.size(); x++) {
                    // The loop index is copied into an effectively final local so each action
                    // lambda captures its own position.
                    int index = x;
                    sheetView.addDefaultAction(items.getObject(x, String.class), item -> {
                        Map<String, Object> result = new HashMap<>();
                        result.put("select", index);
                        callbackToJS(callId, true, result);
                    });
                }
                // Dismissing the sheet counts as success with select -1, so the page can tell it
                // apart from choosing item 0.
                sheetView.setOnCancelListener(() -> {
                    Map<String, Object> result = new HashMap<>();
                    result.put("select", -1);
                    callbackToJS(callId, true, result);
                });
                sheetView.show();
            }
            break;
            case "showHUD": {
                String content = callParamsParam.getString("message");
                String style = callParamsParam.getString("style");
                // A missing duration defaults to 1500; it is passed to ProgressHUD for success,
                // toast and error.
                int duration = ObjectUtil.onDefaultValue(callParamsParam.getInteger("duration"), 1500);
                // A missing style becomes "", which lands in the unsupported branch.
                switch (ObjectUtil.onDefaultValue(style, "")) {
                    case "success": {
                        if (ProgressHUD.showSuccess(getContext(), content, duration)) {
                            callbackToJS(callId, true, "操作成功");
                        } else {
                            callbackToJS(callId, false, "操作失败");
                        }
                    }
                    break;
                    case "toast": {
                        // Only toast checks its text; success and error pass even empty content to
                        // ProgressHUD.
                        if (TextUtils.isEmpty(content)) {
                            callbackToJS(callId, false, "内容不能为空");
                        } else {
                            if (ProgressHUD.showToast(getContext(), content, duration)) {
                                callbackToJS(callId, true, "操作成功");
                            } else {
                                callbackToJS(callId, false, "操作失败");
                            }
                        }
                    }
                    break;
                    case "error": {
                        if (ProgressHUD.showError(getContext(), content, duration)) {
                            callbackToJS(callId, true, "操作成功");
                        } else {
                            callbackToJS(callId, false, "操作失败");
                        }
                    }
                    break;
                    case "progress":
                    // "progress" and "loading" are the same waiting HUD; it stays up until hideHUD
                    // or another HUD call.
                    case "loading": {
                        if (ProgressHUD.showWaiting(getContext(), content)) {
                            callbackToJS(callId, true, "操作成功");
                        } else {
                            callbackToJS(callId, false, "操作失败");
                        }
                    }
                    break;
                    default: {
                        callbackToJS(callId, false, "不支持的HUD类型");
                    }
                    break;
                }
            }
            break;
            case "hideHUD": {
                if (ProgressHUD.dismiss()) {
                    callbackToJS(callId, true, "操作成功");
                } else {
                    callbackToJS(callId, false, "操作失败");
                }
            }
            break;
            case "replace": {
                String url = callParamsParam.getString("url");
                // clearHistory defaults to false. It is stored only when a reload or load actually
                // starts, and onPageFinished acts on it.
                boolean clearHistory = callParamsParam.getBooleanValue("clearHistory");
                if (TextUtils.isEmpty(url)) {
                    this.clearHistory = clearHistory;
                    this.getWebView().reload();
                    callbackToJS(callId, true, "刷新成功");

                } else if (StringTool.checkIsHttp(url)) {
                    this.clearHistory = clearHistory;
                    this.getWebView().loadUrl(url);
                    callbackToJS(callId, true, "重定向成功");
                } else {
                    callbackToJS(callId, false, "链接地址错误");
                }
            }
            break;
            case "openDocument": {
                String path = callParamsParam.getString("path");
                if (TextUtils.isEmpty(path)) {
                    callbackToJS(callId, false, "文件路径不能为空");
                    break;
                }
                // Page paths are bridge paths; one that does not map to a local file is refused
                // before opening.
                path = this.fileUtil.jsFile2AndroidFile(path);
                if (TextUtils.isEmpty(path)) {
                    callbackToJS(callId, false, "文件路径错误");
                    break;
                }
                try {
                    this.fileUtil.openFile(new File(path));
                    callbackToJS(callId, true, "操作成功");
                } catch (Exception e) {
                    MyApplication.reportException(e);
                    callbackToJS(callId, false, e.getMessage());
                }
            }
            break;
            case "sendSMS": {
                String telephone = callParamsParam.getString("telephone");
                String message = callParamsParam.getString("message");
                // Success is reported as soon as the SMS composer is asked for, whatever the user
                // does next.
                Utils.sendSMS(this.getContext(), telephone, message);
                callbackToJS(callId, true, "操作成功");
            }
            break;
            case "sendMail": {
                String email = callParamsParam.getString("mailto");
                String title = callParamsParam.getString("title");
                String content = callParamsParam.getString("body");
                Utils.sendMail(this.getContext(), email, null, title, content);
                callbackToJS(callId, true, "操作成功");
            }
            break;
            case "callPhone": {
                String number = callParamsParam.getString("telephone");
                if (TextUtils.isEmpty(number)) {
                    callbackToJS(callId, false, "手机号不能为空");
                    break;
                }
                // The reported result follows Utils.call's boolean return.
                boolean success = Utils.call(getContext(), number);
                callbackToJS(callId, success, success ? "成功" : "失败");

            }
            break;
            case "scanQRCode": {
                boolean needResult = ObjectUtil.onDefaultValue(callParamsParam.getBoolean("needResult"), true);
                // The scanner setup is shared between calls. The callId is stored in its extras
                // and read back in onActivityResult, so the id used there is the one from the
                // latest scan started.
                this.getIntentIntegrator().
                        addExtra("callId", callId).
                        addExtra("needResult", needResult).
                        initiateScan();
            }
            break;
            case "openURL": {
                String url = callParamsParam.getString("url");
                if (TextUtils.isEmpty(url)) {
                    callbackToJS(callId, false, "url不能为空");
                    break;
                }
                // inBrowser hands the address to any app that can view it; otherwise the delegate
                // opens it in-app with the optional bar style.
                if (callParamsParam.getBooleanValue("inBrowser")) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    JSONObject json = callParamsParam.getJSONObject("navigationBarStyle");
                    this.delegate.onOpenWebWindow(url, "openURL", json);
                }
                // Success is reported once the open is requested, not when the page loads.
                callbackToJS(callId, true, "success");
            }
            break;
            case "nfcManager.readIDCard": {
                // These NFC entries always fail. The NFC request code handled in onActivityResult
                // is the only NFC path in this file.
                callbackToJS(callId, false,null, null, "此接口暂不可用");
            }
            break;
            case "nfcManager.hasNFC": {
                callbackToJS(callId, false,null, null, "此接口暂不可用");
            }
            break;
            case "startSpeechRecognition": {
                callbackToJS(callId, false,null, null, "不支持语音转写");
            }
            break;
            case "request": {
                // The page's callParams are used as the request description itself.
                this.onHandleRequest(callId, callParamsParam);
            }
            break;
            case "uploadFile": {
                String url = callParamsParam.getString("url");
                String filePath = callParamsParam.getString("filePath");
                String name = callParamsParam.getString("name");
                JSONObject formData = callParamsParam.getJSONObject("formData");
                String inputType = ObjectUtil.onDefaultValue(callParamsParam.getString("inputType"), "stream");
                // 检查请求链接
                if (TextUtils.isEmpty(url)) {
                    callbackToJS(callId, false, null, null, "上传地址不能为空");
                    break;
                }
                // 检查 name
                if (TextUtils.isEmpty(name)) {
                    callbackToJS(callId, false, null, null, "文件对应的key不能为空");
                    break;
                }
                // 检查 文件是否存在
                if (TextUtils.isEmpty(filePath)) {
                    callbackToJS(callId, false, null, null, "要上传文件资源的路径不能为空");
                    break;
                }
                String path = this.fileUtil.jsFile2AndroidFile(filePath);
                // A null mapped path or a missing file fails early, before any network client is
                // built.
                if (path == null || !new File(path).exists()) {
                    callbackToJS(callId, false, null, null, "文件不存在");
                    break;
                }
                // In base64 mode the image is encoded into formData under name, then sent as an
                // ordinary POST request through onHandleRequest, with formData renamed to "data".
                // For example, name "pic" sends {"pic":"<base64>", ...other form fields}.
                if (inputType.equals("base64")) {
                    if (formData == null) {
                        formData = new JSONObject();
                    }
                    callParamsParam.remove("formData");
                    try {
                        JSONObject finalFormData = formData;
                        // The file is loaded as a bitmap, so this mode only suits images; an empty
                        // encoding is left out of the form, but the request is still sent.
                        ImageTool.bitmapToBase64(ImageTool.load(path), (result) -> {
                            if (!TextUtils.isEmpty(result)) {
                                finalFormData.put(name, result);
                            }
                            callParamsParam.put("data", finalFormData);
                            callParamsParam.put("method", "POST");
                            this.onHandleRequest(callId, callParamsParam);
                        });
                    } catch (Exception e) {
                        callbackToJS(callId, false, null, null, e.getMessage());
                    }
                } else {

                    // The timeout defaults to 3600 and is applied in seconds to connect, write and
                    // read alike.
                    int timeout = ObjectUtil.onDefaultValue(callParamsParam.getInteger("timeout"), 60 * 60);
                    JSONObject header = callParamsParam.getJSONObject("header");
                    boolean onUploadProgress = callParamsParam.getBooleanValue("onUploadProgress");

                    OkHttpClient.Builder builder = new OkHttpClient.Builder();

                    try {
                        builder.connectTimeout(timeout, TimeUnit.SECONDS);//设置连接超时时间
                        builder.writeTimeout(timeout, TimeUnit.SECONDS);//设置写入超时时间
                        builder.readTimeout(timeout, TimeUnit.SECONDS);//设置读取数据超时时间
                    } catch (Exception e) {
                    }
                    OkHttpClient client = builder.build();

                    MultipartBody.Builder multiBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    String mimeType = this.fileUtil.getMimeType(path);
                    File file = new File(path);
                    // The progress callback is always attached but sends nothing unless
                    // onUploadProgress was set. For example, total 2000 and curr 500 push fraction
                    // 0.25; a total of 0 gives a NaN or infinite fraction.
                    FileRequestBody fileBody = FileRequestBody.create(file, MediaType.parse(mimeType), (total, curr) -> {
                        if (!onUploadProgress) {
                            return;
                        }
                        JSONObject data = new JSONObject();
                        data.put("total", total);
                        data.put("completed", curr);
                        data.put("fraction", (float) curr / (float) total);
                        jsCallScheduler(callId, data);
                    });
                    // The file part uses the page's name as its form key and the file's own name
                    // as the filename.
                    multiBuilder.addFormDataPart(name, file.getName(), fileBody);


                    Map<String, String> headerMap = new HashMap<>();
                    if (header != null) {
                        // Every header and form value is turned into text with %s, so numbers and
                        // booleans are sent as their string forms.
                        header.forEach((k, v) -> headerMap.put(k, String.format("%s", v)));
                    }
                    if (formData != null && !formData.isEmpty()) {
                        formData.forEach((k, v) -> multiBuilder.addFormDataPart(k, String.format("%s", v)));
                    }


                    Request request = new Request.Builder().url(url).post(multiBuilder.build()).headers(Headers.of(headerMap)).build();
                    // The call is asynchronous; its callbacks run off the UI thread, and
                    // callbackToJS moves each answer to the UI thread.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            callbackToJS(callId, false, null, null, e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            ResponseBody body = response.body();
                            // Any status other than 200, including other 2xx codes, is a failure
                            // carrying the HTTP reason phrase.
                            if (response.code() != 200) {
                                response.close();
                                callbackToJS(callId, false, null, null, response.message());
                                return;
                            }
                            // A 200 with no body succeeds with null data, which callbackToJS turns
                            // into true.
                            if (body == null) {
                                getContext().runOnUiThread(() -> {
                                    callbackToJS(callId, true, null, response.code(), response.message());
                                });
                                return;
                            }
                            try {
                                String text = body.string();
                                // Text that ObjectUtil sees as JSON is returned as an object;
                                // anything else is returned as plain text. Either way the status
                                // code and message come with it.
                                callbackToJS(callId, true, ObjectUtil.isJSONString(text) ? JSONObject.parseObject(text) : text, response.code(), response.message());
                            } catch (Exception e) {
                                callbackToJS(callId, false, null, response.code(), e.getMessage());
                                MyApplication.reportException(e);
                            }
                        }
                    });
                }
            }
            break;
            case "downloadFile": {
                String url = callParamsParam.getString("url");
                String fileName = callParamsParam.getString("fileName");
                boolean useSystem = callParamsParam.getBooleanValue("useSystem");
                // The timeout defaults to 3600 and is passed to DownloadService with the optional
                // header map.
                int timeout = ObjectUtil.onDefaultValue(callParamsParam.getInteger("timeout"), 60 * 60);
                JSONObject header = callParamsParam.getJSONObject("header");
                boolean onDownloadProgress = callParamsParam.getBooleanValue("onDownloadProgress");
                if (TextUtils.isEmpty(url)) {
                    callbackToJS(callId, false, null, null, "下载地址不能为空");
                    break;
                }
                DownloadService.DownloadListener listener = new DownloadService.DownloadListener() {
                    @Override
                    public void onSuccess(File file) {
                        try {
                            FileUtil.FileInfo fileInfo = fileUtil.createFileInfo(file);
                            JSONObject data = new JSONObject();
                            data.put("tempFilePath", fileInfo.path);
                            callbackToJS(callId, true, data, 200, "文件已下载");
                            // The file action prompt is shown only for in-app downloads, and only
                            // after the page has been answered.
                            if (!useSystem) {
                                fileUtil.showFileAction(file);
                            }
                        } catch (Exception e) {
                            callbackToJS(callId, false, null, null, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        callbackToJS(callId, false, null, null, error);
                    }
                };

                // System downloads use the same success listener but never report progress or
                // apply the timeout.
                if (useSystem) {
                    DownloadService.download(getContext(), url, fileName, header, listener);
                    break;
                }
                DownloadService.ProgressListener progressListener = null;
                if (onDownloadProgress) {
                    // Progress is pushed only on request. For example, completed 300 of total 1200
                    // sends fraction 0.25.
                    progressListener = (completed, total, done) -> {
                        JSONObject data = new JSONObject();
                        data.put("total", total);
                        data.put("completed", completed);
                        data.put("fraction", (float) completed / total);
                        jsCallScheduler(callId, data);
                    };
                }
                DownloadService.downloadFile(getContext(), url, fileName, header, timeout, progressListener, listener);
            }
            break;
            case "startBiometricAuthentication": {
                String message = callParamsParam.getString("authContent");
                String userData = callParamsParam.getString("challenge");

                // Only after the user passes biometric checks is a signed token built; failures
                // pass the helper's message straight back.
                BiometricUtil.startAuthenticate(getContext(), message, null, new BiometricUtil.AuthenticateListener() {
                    @Override
                    public void failure(String result) {
                        callbackToJS(callId, false, null, null, result);
                    }

                    @Override
                    public void success(String result) {
                        // The sign is an MD5 of "uuid;timestamp;host", with ";challenge" added
                        // when a challenge was sent. For example, uuid U, time T, host H and
                        // challenge C give MD5("U;T;H;C").
                        String uuid = SharedPreferencesUtil.getUUID();
                        String timestamp = "" + new Date().getTime();
                        String host = getHost();

                        List<String> list = new ArrayList<>();
                        list.add(uuid);
                        list.add(timestamp);
                        list.add(host);
                        if (!TextUtils.isEmpty(userData)) {
                            list.add(userData);
                        }
                        String enToken = String.join(";", list);
                        JSONObject info = new JSONObject();
                        info.put("code", uuid);
                        info.put("time", timestamp);
                        info.put("sign", new MD5(enToken).toString());

                        try {
                            JSONObject data = new JSONObject();
                            // The whole {code, time, sign} object is RSA-encrypted, and the
                            // challenge is echoed back as plain text next to it.
                            data.put("encryptedData", RSA.encrypt(info.toJSONString()));
                            data.put("authMode", BiometricUtil.getBiometricType(getContext()));
                            data.put("version", "1.0");
                            data.put("challenge", userData);
                            callbackToJS(callId, true, data, null, result);
                        } catch (Exception e) {
                            callbackToJS(callId, false, null, null, e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
            break;
            case "checkIsBiometricEnrolledInDevice": {
                BiometricUtil.canAuthenticate(getContext(), new BiometricUtil.AuthenticateListener() {
                    @Override
                    public void failure(String result) {
                        // The helper's message is sent as both data and message on failure.
                        callbackToJS(callId, false, result, null, result);
                    }

                    @Override
                    public void success(String result) {
                        JSONObject data = new JSONObject();
                        data.put("checkAuthMode", BiometricUtil.getBiometricType(getContext()));
                        callbackToJS(callId, true, data, null, result);
                    }
                });
            }
            break;
            case "startFacialRecognitionVerify": { // 不支持人脸核身
                // This and the next few entries always give a fixed failure, except
                // prepareRealPersonVerification, which succeeds with an empty object.
                callbackToJS(callId, false, null, null, "不支持人脸核身");
            }
            break;
            case "startFaceLiveness": { // 不支持活体检测
                callbackToJS(callId, false, null, null, "不支持活体检测");
            }
            break;
            case "prepareRealPersonVerification": {
                callbackToJS(callId, true, new JSONObject());
            }
            break;
            case "startRealPersonVerification": { // 不支持人脸核身
                callbackToJS(callId, false, null, null, "不支持人脸核身");
            }
            break;
            case "readImage": { // 性能较差，暂不提供
                callbackToJS(callId, false, null, null, "性能较差，暂不提供");
            }
            break;
            default: {
                // Any callFunc not matched above, including an empty one, goes to the delegate.
                this.handlerCustomFunc(callId, callFuncParam, callParamsParam);
            }
            break;
        }
    }

    /**
     * 处理JS发起网络请求
     *
     * @param callId  JS端自增长Id，用于回调对应调用
     * @param request 请求体，JS端自定义
     */
    private void onHandleRequest(Integer callId, JSONObject request) {
        String url = request.getString("url");
        String method = request.getString("method");
        JSONObject header = request.getJSONObject("header");
        // A missing timeout defaults to 3600 and is handed to HttpRequest.
        int timeout = ObjectUtil.onDefaultValue(request.getInteger("timeout"), 60 * 60);
        JSONObject data = request.getJSONObject("data");

        Request.Builder requestBuilder;

        // A method or URL that HttpRequest cannot build a request from is answered at once as a
        // failure, with no network call.
        try {
            requestBuilder = HttpRequest.createBuilder(method, url, header, data);
        } catch (Exception e) {
            callbackToJS(callId, false, null, null, e.getMessage());
            return;
        }
        // 完成http请求
        HttpRequest.request(requestBuilder, timeout, new HttpRequest.CallBack() {
            @Override
            public void onSuccess(String body, String message) {
                try {
                    // A body that is a JSON object is returned parsed. Anything else, such as
                    // plain text or a JSON array, fails parseObject and is returned as the raw
                    // string.
                    JSONObject json = JSONObject.parseObject(body);
                    callbackToJS(callId, true, json, null, message);
                } catch (Exception e) {
                    MyApplication.reportException(e);
                    callbackToJS(callId, true, body, null, message);
                }
            }

            @Override
            public void onFailure(String body, int code, String message) {
                try {
                    // Failures keep the server body as data with the status code, parsed the same
                    // way as successes.
                    JSONObject json = JSONObject.parseObject(body);
                    callbackToJS(callId, false, json, code, message);
                } catch (Exception e) {
                    MyApplication.reportException(e);
                    callbackToJS(callId, false, body, code, message);
                }
            }
        });
    }

    /**
     * JS 请求的调度器，用于向JavaScript推送调用过程中的消息（如进度）
     * 自动将消息调度到主线程发出
     *
     * @param callId JS端自增长Id，用于回调对应调用
     * @param data   数据体，会被转化为字符串
     */
    private void jsCallScheduler(Integer callId, Object data) {
        // Interim messages use the page's original callId but a separate page function, so the
        // call stays open until callbackToJS answers it.
        JSONObject body = new JSONObject();
        body.put("callId", callId);
        body.put("data", data);
        // Progress listeners run on worker threads; the script must be evaluated on the UI thread.
        this.getContext().runOnUiThread(() -> {
            // The same double encoding as AndroidCallJsHandler: the page function receives one
            // JSON string argument.
            String scheduler = "JavaScriptCore.JsCallAndroidScheduler(" + JSON.toJSONString(body.toJSONString()) + ")";
            this.getWebView().evaluateJavascript(scheduler, null);
        });
    }

    /**
     * FXJSBridge 回调 JavaScript
     * 在Android端完成后，调用此方法表示对全局JS方法对应接口回调
     *
     * @param callId  JS端自增长Id，用于回调对应调用
     * @param success 结果是否成功
     * @param data    数据体，会被转化为字符串
     */
    private void callbackToJS(Integer callId, Boolean success, Object data) {
        // No code or separate message; for string data on failure, the text is also used as the
        // message.
        this.callbackToJS(callId, success, data, null, null);
    }

    /**
     * FXJSBridge 回调 JavaScript
     * 在Android端完成后，调用此方法表示对全局JS方法对应接口回调
     *
     * @param callId  JS端自增长Id，用于回调对应调用
     * @param success 结果是否成功
     * @param data    数据体，会被转化为字符串
     * @param code    请求码，一般在http请求时为http的返回码，其他情况自行处理
     * @param errMsg  额外信息，比如错误信息，或者其他
     */
    private void callbackToJS(Integer callId, Boolean success, Object data, Integer code, String errMsg) {
        // The result holds success, data, and optionally code and message. It is wrapped as
        // {callId, result} and passed as a single JSON string to the page's JsCallAndroidBack.
        JSONObject res = new JSONObject();

        res.put("success", success);

        // String data on failure doubles as the message. For example, callbackToJS(7, false, "x")
        // sends {"callId":7,"result":{"success":false,"message":"x","data":"x"}}.
        if (data instanceof String) {
            String text = (String) data;
            if (!success) {
                res.put("message", text);
            }
            res.put("data", text);
        } else {
            // Non-string data that is null is replaced by the success flag, so a bare success call
            // sends data true.
            res.put("data", ObjectUtil.onDefaultValue(data, success));
        }

        if (code != null) {
            res.put("code", code);
        }
        // An explicit errMsg is applied last, so it replaces any message copied from string data.
        if (errMsg != null) {
            res.put("message", errMsg);
        }
        JSONObject body = new JSONObject();

        body.put("callId", callId);
        body.put("result", res);

        // Callers include network and picker callbacks on other threads, so evaluation is always
        // moved to the UI thread.
        this.getContext().runOnUiThread(() -> {
            String scheduler = "JavaScriptCore.JsCallAndroidBack(" + JSON.toJSONString(body.toJSONString()) + ")";
            this.getWebView().evaluateJavascript(scheduler, null);
        });
    }


    /**
     * onActivityResult回调，在子容器或者响应的Activity中实现
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据内容
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the NFC screen (code 120) are answered here and then returned, so no other
        // helper sees them. The callId travels in the result intent and defaults to -1 when
        // missing.
        if (requestCode == NFC_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String nfcText = data.getStringExtra("data");
            Navigation.Result result = new Navigation.Result(data);
            Integer callId = result.getInteger("callId", -1);
            try {
                // The text is parsed as any JSON value; a parse failure is returned as the error
                // message.
                Object json = JSONObject.parse(nfcText);
                callbackToJS(callId, true, json, null, null);
            } catch (Exception e) {
                callbackToJS(callId, false, null, null, e.getMessage());
            }
            return;
        }

        // Every other result is offered to the file, camera and picker helpers, in that order, and
        // then checked for the QR scanner's request code.
        this.fileUtil.onActivityResult(requestCode, resultCode, data);
        this.cameraUtil.onActivityResult(requestCode, resultCode, data);

        ImagePicker.onActivityResult(getContext(), requestCode, resultCode, data);
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // The callId is the one stored on the shared scanner setup by the latest scanQRCode
            // call.
            Integer callId = (Integer) this.getIntentIntegrator().getMoreExtras().get("callId");
            if (resultCode == Activity.RESULT_OK) {
                IntentResult qrResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                String qrText = qrResult.getContents();
                JSONObject result = new JSONObject();
                // The scanned text is escaped with StringTool before it goes into the result.
                result.put("qrText", StringTool.escape(qrText));
                callbackToJS(callId, true, result);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callbackToJS(callId, false, null, null, "用户取消");
            }
        }
    }

    /**
     * 权限回调，从容器或者Activity回调当前方法到这里
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 回调结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The location helper only gets permission results after getLocation has created it.
        PermissionsManage.onRequestPermissionsResult(getContext(), requestCode, permissions, grantResults);
        if (this.locationUtil != null) {
            this.locationUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 获取通用二维码扫描管理器，会自动设置相关的页面信息
     *
     * @return IntentIntegrator
     */
    private IntentIntegrator getIntentIntegrator() {
        // Created on first use, so the callId extra set in scanQRCode can be read back in
        // onActivityResult.
        if (this.intentIntegrator == null) {
            this.intentIntegrator = QRCodeScanActivity.createIntegrator(this.getContext());
        }
        return this.intentIntegrator;
    }

    /**
     * 调用开发者自定义的方法，代理未处理时回调不支持的接口
     *
     * @param callId   JS端自增长Id，用于回调对应调用
     * @param funcName 方法名
     * @param param    参数
     */
    private void handlerCustomFunc(int callId, String funcName, JSONObject param) {
        // The delegate may answer later through the listener. Its failure answers always carry
        // code -1.
        boolean handled = this.delegate.onInvokeJsFunction(funcName, param, new InvokeCallBackListener() {
            @Override
            public void success(JSONObject result) {
                callbackToJS(callId, true, result);
            }

            @Override
            public void failure(JSONObject result, String error) {
                callbackToJS(callId, false, result, -1, error);
            }
        });
        // A handled call is left to the delegate's listener; nothing else is sent here.
        if (handled) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("name", funcName);
        data.put("id", callId);
        data.put("param", param);
        // Unknown calls fail with code 70404 and echo the name, id and parameters in data.
        callbackToJS(callId, false, data, 70404, "不支持的接口: " + funcName);
    }

    /**
     * 自定义方法调用回调接口
     *
     * <p> 在开发者自定义方法完成后，进行结果回调
     */
    public interface InvokeCallBackListener {

        /**
         * 当方法成功调用时，说明执行完毕，并且有页面反馈可执行返回包返回数据
         *
         * @param result 方法返回内容
         */
        void success(JSONObject result);

        /**
         * 方法运行失败时调用
         *
         * @param result 方法
         * @param error  错误描述
         */
        void failure(JSONObject result, String error);
    }

    /**
     * FXJSBridge的 {@link WebView} 代理
     *
     * <p>定义一切 {@link FXJSBridge} 在运行时必须的方法
     *
     * <p>通常由容器 {@code Activity} 或带 {@code Activity} 的容器 {@code Fragment} 的方法来实现该接口
     */
    public interface BridgeDelegate {
        /**
         * 获取需要绑定的 WebView
         * 用于进行注入桥的绑定，与JavaScript进行交互
         *
         * @return FXJSBridge有关联的WebView
         */
        WebView bridgeWebView();

        /**
         * 获取Activity上下文
         *
         * @return 桥所在的Activity
         */
        FragmentActivity bridgeActivity();

        /**
         * 获取加载进度条
         */
        ProgressBar bridgeLoadingView();

        /**
         * WebView 加载完毕的回调
         *
         * @param webView webView
         * @param url     当前地址
         */
        void onWebViewShow(WebView webView, String url);

        /**
         * 自定义方法调用
         *
         * @param funcName 方法id
         * @param param    参数
         * @param listener 结果回调
         * @return 没找到对应方法时，返回false；否则返回 true
         */
        boolean onInvokeJsFunction(String funcName, JSONObject param, InvokeCallBackListener listener);

        /**
         * 当WebView进度发生更改时
         *
         * @param newProcess 进度值
         */
        void onProgressChanged(int newProcess);

        /**
         * 打开一个新的Web视图
         *
         * @param url                url
         * @param from               来源接口
         * @param navigationBarStyle 导航栏样式
         */
        void onOpenWebWindow(String url, String from, JSONObject navigationBarStyle);

        /**
         * 设置当前页面标题栏背景颜色与字体颜色
         *
         * @param style 导航栏样式
         */
        void setNavigationBarStyle(NavigationBarStyle style);

        /**
         * 获取打开来源
         *
         * @return 打开来源
         */
        String openFrom();
    }

    /**
     * Android 回调 JavaScript 在JavaScript端的回调方法
     */
    public interface AndroidCallJsBack {
        /**
         * Called with the page's result object when its success field is true; it runs on the
         * thread that called AndroidCallJsBack.
         */
        void success(JSONObject jsonObject);

        /**
         * Called with the result object when success is false or missing.
         */
        void failure(JSONObject jsonObject);
    }

    /**
     * WebView对应的JavaScript Bridge
     * <p>
     * <p>用于暴露给JavaScript API的接口，(JavaScript 2 Android)
     * <p>该类在暴露API后，用于接收JavaScript调用，并且对应的调度运行。
     * <p>该类可以随时自定义，或者增加暴露的API
     * </>
     */
    public class JavaScriptCore {

        /**
         * JavaScript Android Invoke Core
         *
         * @param jsCallAndroidJsonString 含有callId,callFunc,callParams 的JSON格式字符串
         */
        @JavascriptInterface
        public void JsCallAndroidHandler(String jsCallAndroidJsonString) {
            // The engine calls this off the UI thread. Work is moved to the UI thread, where the
            // current URL can be read and where every handler runs.
            Log.i(TAG, "JsCallAndroidHandler: " + jsCallAndroidJsonString);
            getContext().runOnUiThread(() -> {
                // 只处理应用自己域名下页面的调用
                String url = getWebView().getUrl();
                // A trailing slash is added to both sides so the origin must match as a whole. For
                // example, a page at the origin followed by ".x" becomes "<origin>.x/" and does
                // not start with "<origin>/", so it is refused, while "<origin>/p" is accepted.
                if (url == null || !(url + "/").startsWith(new AppUri(getContext()).getOrigin() + "/")) {
                    Log.w(TAG, "JsCallAndroidHandler refused for page: " + url);
                    return;
                }
                handlerJSCall(jsCallAndroidJsonString);
            });
        }

        /**
         * 接收JS对Android调用（{@link #AndroidCallJsHandler}）的结果回调
         *
         * @param jsCallAndroidJsonString 调用的回调数据携带数据
         */
        @JavascriptInterface
        public void AndroidCallJsBack(String jsCallAndroidJsonString) {
            Log.i(TAG, "AndroidCallJsBack: " + jsCallAndroidJsonString);
            // Runs on the engine's calling thread, not the UI thread. callIdMaps is a synchronized
            // map for that reason, and a missing "result" object would throw here.
            JSONObject message = JSONObject.parseObject(jsCallAndroidJsonString);
            Integer callId = message.getInteger("callId");
            JSONObject result = message.getJSONObject("result");
            boolean success = result.getBooleanValue("success");
            AndroidCallJsBack callBack = callIdMaps.get(callId);
            // Ids with no stored callback, or a null one, are ignored.
            if (callBack == null) {
                return;
            }
            if (success) {
                callBack.success(result);
            } else {
                callBack.failure(result);
            }
            // The entry is removed only after the callback returns, so each id is answered at most
            // once.
            callIdMaps.remove(callId);
        }
    }

    /**
     * 销毁方法
     */
    public void destroy() {
        // Only the injected object is removed; the WebView, storage maps and pending callbacks are
        // untouched.
        this.getWebView().removeJavascriptInterface("JavaScriptCore");
    }

    /**
     * 获取当前WebView的Host
     *
     * @return 页面Host
     */
    private String getHost() {
        // The host taken from the current page URL is the key for both local and session storage.
        // Pages on different hosts never see each other's values.
        Uri uri = Uri.parse(this.getWebView().getUrl());
        return uri.getHost();
    }

    /**
     * 获取轻量存储的容器，根据域名区分存储单元
     *
     * @return SharedPreferencesUtil
     */
    private SharedPreferencesUtil getSharedPreferencesUtil() {
        // A new helper is made on every call; the data lives in the store named after the host,
        // not in this object.
        String host = this.getHost();
        return new SharedPreferencesUtil(host);
    }

    /**
     * 获取全局域名存储对象
     *
     * @return SessionStorage
     */
    private SessionStorage getSessionStorage() {
        // Each call wraps the host's shared map in a fresh SessionStorage object.
        String domain = this.getHost();
        return new SessionStorage(domain);
    }

    /**
     * 全局存储数据管理，根据域名区分存储单元
     *
     * <p>该类用于将JS的sessionStorage方法对接到Java中数据存储
     * <p>效果类似于JS的sessionStorage
     *
     * <p>数据仅保存在内存中
     */
    private class SessionStorage {
        /**
         * The host name under which the map is registered by apply().
         */
        private final String name;
        /**
         * Either the map already registered for the host, shared by reference, or a new one that
         * is not registered yet.
         */
        private final Map<String, Object> map;

        /**
         * 获取全局缓存池中对应的存储单元，如果没有，则创建一个新的。
         * 缓存池的key为传入的name对象。
         *
         * @param name 缓存池的名字
         */
        SessionStorage(String name) {
            // A host's existing map is reused, so changes to it are visible at once. A new map
            // becomes visible to later calls only after apply(). For example, get on a fresh host
            // returns null without registering anything.
            this.name = name;
            this.map = ObjectUtil.onDefaultValue(sessionStorageMap.get(name), new HashMap<>());
        }

        /**
         * Returns this so calls can be chained before apply().
         */
        SessionStorage put(String key, Object value) {
            this.map.put(key, value);
            return this;
        }

        /**
         * An empty key clears the whole map instead of removing a single key.
         */
        SessionStorage remove(String key) {
            if (TextUtils.isEmpty(key)) {
                this.map.clear();
            } else {
                this.map.remove(key);
            }
            return this;
        }

        SessionStorage clear() {
            this.map.clear();
            return this;
        }

        /**
         * Returns null for a key that was never stored.
         */
        Object get(String key) {
            return map.get(key);
        }

        /**
         * Returns the live map, not a copy, so callers see later changes.
         */
        Map<String, Object> getAll() {
            return map;
        }

        void apply() {
            // Registers the map under the host; re-registering the same map is harmless.
            sessionStorageMap.put(name, this.map);
        }
    }

    /**
     * Lets the host clear the bridge's file cache directory without going through the page.
     */
    public void clearCacheDir() {
        this.fileUtil.clearCacheDir();
    }

}
