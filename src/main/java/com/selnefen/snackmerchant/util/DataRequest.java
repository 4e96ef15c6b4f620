/*
 * Builds server URLs and sends the app's login, merchant, user, version and push-token requests
 * through HttpRequest. Most instance methods store the caller's callback in the callBack field and
 * pass the shared httpCallback. That callback unwraps the server's code/data/msg envelope and then
 * calls whichever callBack is set when the response arrives. The two verification-code methods
 * skip the envelope handling. GT_CID is static state shared by upLoadPushToken, which sets it, and
 * logoutApp, which sends it.
 */
package com.selnefen.snackmerchant.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.MyApplication;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DataRequest {

    /**
     * Holds the most recent push token across instances; it stays empty until upLoadPushToken
     * receives a non-empty token.
     */
    private static String GT_CID = "";
    private final static String TAG = "DataRequest";
    private static final String prePath = "/sh/";
    /**
     * Reads the callBack field when the response arrives, not when the request was made, so each
     * concurrent request needs its own instance.
     */
    private final HttpRequest.CallBack httpCallback = new HttpRequest.CallBack() {
        @Override
        public void onSuccess(String rep, String msg) {
            // 回调方自己抛出的异常不当作请求失败再回调一次
            boolean answered = false;
            try {
                // 接口响应统一规则
                JSONObject data = JSONObject.parseObject(rep);
                // A missing code makes the comparison below throw on unboxing before answered is
                // set. It is then reported as a failure with code 500 and the raw response.
                Integer code = data.getInteger("code");
                Object item = data.get("data");
                String message = data.getString("msg");
                if (callBack != null) {
                    // Only code 200 counts as success; in both cases the data field is
                    // re-serialized to a JSON string for the callback.
                    boolean failed = code != 200;
                    answered = true;
                    if (failed) {
                        callBack.onFailure(JSONObject.toJSONString(item), code, message);
                    } else {
                        callBack.onSuccess(JSONObject.toJSONString(item), message);
                    }
                }
            } catch (Exception e) {
                // answered stays false only for parse failures, so an exception thrown inside the
                // caller's own callback is not reported again as a failure.
                if (callBack != null && !answered) {
                    callBack.onFailure(rep, 500, e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String rep, int code, String msg) {

            if (callBack != null) {
                callBack.onFailure(rep, code, msg);
            }
        }
    };
    private HttpRequest.CallBack callBack;

    /**
     * Absolute http(s) URLs pass through, paths starting with "/" are appended to the origin, and
     * other paths go under prePath, so "code/sms" becomes origin + "/sh/code/sms". Empty or null
     * paths are returned as they are.
     */
    private static String getUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        Context context = MyApplication.getInstance();
        AppUri uri = new AppUri(context);
        String origin = uri.getOrigin();
        if (path.startsWith("https://") || path.startsWith("http://")) {
            return path;
        } else if (path.startsWith("/")) {
            return origin + path;
        }
        return origin + prePath + path;
    }

    /**
     * 获取手机验证码
     *
     * @param mobile   手机号
     * @param callBack 回调
     */
    public void getLoginSmsCode(String mobile, HttpRequest.CallBack callBack) {

        // The device id arrives asynchronously and is sent as the deviceCode header. The raw
        // response goes straight to the caller without envelope unwrapping.
        SystemTool.getDeviceId(deviceCode -> {

            Map<String, String> headers = new HashMap<>();
            headers.put("deviceCode", deviceCode);

            Map<String, Object> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("type", 1);

            HttpRequest.request(HttpRequest.build(HttpRequest.Method.GET, getUrl("code/sms"), params, headers), 30, callBack);
        });


    }

    /**
     * 获取登录图片验证码
     *
     * @param callBack 回调
     */
    public void getLoginImageCode(HttpRequest.CallBackType<Bitmap> callBack) {

        SystemTool.getDeviceId(deviceCode -> {
            Map<String, String> headers = new HashMap<>();
            headers.put("deviceCode", deviceCode);
            HttpRequest.download(HttpRequest.build(HttpRequest.Method.GET, getUrl("code/image"), null, headers), 30, new HttpRequest.CallBackType<InputStream>() {
                @Override
                public void onSuccess(InputStream rep, String msg) {
                    // The stream is decoded on the download callback's thread and only success is
                    // posted to the main thread. Failures are forwarded on the download callback's
                    // thread.
                    Bitmap bitmap = BitmapFactory.decodeStream(rep);
                    ThreadUtil.runOnMainThread(() -> callBack.onSuccess(bitmap, msg));
                }

                @Override
                public void onFailure(InputStream rep, int code, String msg) {
                    callBack.onFailure(null, code, msg);
                }
            });

        });


    }

    /**
     * 登录
     *
     * @param data     登录数据
     * @param callBack 回调
     */
    public void login(JSONObject data, HttpRequest.CallBack callBack) {
        // callBack is set before the asynchronous device-id lookup, so httpCallback already has it
        // when the response arrives.
        this.callBack = callBack;
        SystemTool.getDeviceId(deviceCode -> {
            Map<String, String> headers = new HashMap<>();
            headers.put("deviceCode", deviceCode);
            String url = "login/by-mobile";
            // Password login switches endpoint and replaces the password in the caller's
            // JSONObject with StringTool.md5 of it, so the passed object is changed.
            if (Objects.equals(data.getString("loginType"), "pwd")) {
                url = "login/within-reg";
                String password = data.getString("password");
                data.put("password", StringTool.md5(password));
            }

            HttpRequest.POST(getUrl(url), data, headers, httpCallback);
        });


    }

    /**
     * 获取商家信息
     *
     * @param callBack 成功后的回调
     */
    public void getShopInfo(HttpRequest.CallBack callBack) {
        this.callBack = callBack;

        HttpRequest.GET(getUrl("merchant/biz/shop/get-by-user"), httpCallback);

    }

    /**
     * 获取用户信息
     *
     * @param callBack 成功后的回调
     */
    public void getUserInfo(HttpRequest.CallBack callBack) {
        this.callBack = callBack;
        HttpRequest.GET(getUrl("system/biz/user"), httpCallback);
    }

    public void upLoadPushToken(String token) {
        if (TextUtils.isEmpty(token)) return;
        // The token is stored in GT_CID first, so logoutApp can use it even if this upload then
        // fails.
        final String cid = GT_CID = token;
        // 获取商家信息
        new DataRequest().getShopInfo(new HttpRequest.CallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                try {
                    String shopId = JSONObject.parseObject(data).getString("id");
                    // The shop id from the lookup and the token go into the update URL; the
                    // results are only logged.
                    String url = getUrl(String.format("getui/update-by-shop/%s?cid=%s", shopId, cid));
                    HttpRequest.GET(url, new HttpRequest.CallBack() {
                        @Override
                        public void onSuccess(String data, String msg) {
                            Log.d(TAG, "upLoadPushToken onSuccess: " + data);
                        }

                        @Override
                        public void onFailure(String data, int code, String msg) {
                            Log.d(TAG, "upLoadPushToken onFailure: " + data);
                        }
                    });
                } catch (Exception e) {
                    Log.d(TAG, "upLoadPushToken onFailure: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String data, int code, String msg) {
                Log.d(TAG, "upLoadPushToken onFailure: " + data);
            }
        });
    }

    public void getAppVersion(HttpRequest.CallBack callBack) {
        this.callBack = callBack;

        HttpRequest.GET(getUrl("app/version/android"), httpCallback);
    }

    /**
     * Looks up the shop, then asks the server to remove GT_CID for it and passes that response
     * straight to callBack. An empty GT_CID is sent as it is.
     */
    public static void logoutApp(HttpRequest.CallBack callBack) {

        new DataRequest().getShopInfo(new HttpRequest.CallBack() {

            @Override
            public void onSuccess(String data, String msg) {
                try {
                    String shopId = JSONObject.parseObject(data).getString("id");
                    String url = getUrl(String.format("getui/remove-by-shop/%s?cid=%s", shopId, GT_CID));
                    HttpRequest.GET(url, callBack);
                } catch (Exception e) {
                    // A shop response that cannot be parsed is reported with code 0.
                    callBack.onFailure(data, 0, e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String rep, int code, String msg) {
                if (callBack != null) {
                    callBack.onFailure(rep, code, msg);
                }
            }

        });

    }
}
