/*
 * Builds OkHttp requests and runs them asynchronously, handing results to CallBack objects.
 * build() turns a Method constant, a URL, a param map and a header map into a Request.Builder.
 * That builder carries the default JSON Content-Type and the stored login token. GET params go
 * into the query string, the *_JSON methods send params as a JSON body, and plain POST, PUT and
 * DELETE send a multipart form. request() builds a fresh OkHttpClient with the given timeouts,
 * reads the body on OkHttp's thread and posts onSuccess or onFailure to the main thread through
 * the shared mainHandler. createBuilder() is a separate path that takes fastjson objects, and
 * download() hands over the body stream instead of reading it as text.
 */
package com.selnefen.snackmerchant.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings({"unused", "DuplicateBranchesInSwitch", "FieldCanBeLocal"})
public class HttpRequest {

    // Result callback typed by its result: request() passes the body text on success and the error
    // body or null on failure, while download() passes the body stream or null.
    public interface CallBackType<R> {
        /**
         * 当请求结束后
         *
         * @param result  请求结果参数
         * @param message 信息
         */
        void onSuccess(R result, String message);

        /**
         * 失败
         *
         * @param result  请求结果参数
         * @param code    状态码
         * @param message 信息
         */
        void onFailure(R result, int code, String message);
    }

    // String-typed form used by every request() overload, so the result is the raw response text.
    public interface CallBack extends CallBackType<String> {
    }

    // Built lazily on the first getGlobalHeaders() call and then shared by every builder from
    // getRequestBuilder(), so each request made through build() starts with Content-Type
    // application/json.
    private static Headers globalHeaders;
    // Bound to the main looper, so callbacks posted through it run on the UI thread whichever
    // OkHttp thread received the response.
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Headers getGlobalHeaders() {
        if (globalHeaders == null)
            globalHeaders = new Headers.Builder().add("Content-Type", "application/json")
                    .build();
        return globalHeaders;
    }

    public static Request.Builder getRequestBuilder() {
        return new Request.Builder().headers(getGlobalHeaders());
    }

    // Unlike build(), this adds no login token and takes fastjson objects for both headers and
    // body. A null method throws on toUpperCase, and an empty URL or one HttpUrl cannot parse
    // throws Exception with a fixed message.
    public static Request.Builder createBuilder(String method, String url, JSONObject headers,
                                                JSONObject body) throws Exception {
        if (TextUtils.isEmpty(url)) throw new Exception("\u8bf7\u6c42\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
        method = method.toUpperCase();
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Content-Type", "application/json");
        if (headers == null) headers = new JSONObject();
        final JSONObject finalHeaders = headers;
        // Each header value is turned into text with %s, so a null value is sent as the text null.
        // These headers come after the default Content-Type, so a caller's own Content-Type is
        // added as a second value rather than replacing it.
        finalHeaders.forEach((k, v) -> builder.addHeader(k, String.format("%s", v)));
        if (!method.equals("GET")) {
            HttpUrl httpUrl = getUrl(url, null);
            if (httpUrl == null) throw new Exception("\u8bf7\u6c42\u5730\u5740\u9519\u8bef");
            builder.url(httpUrl);
            String contentType = null;
            // The body format is picked from the caller's headers only, not from the default added
            // above; the first key matching Content-Type case-insensitively wins.
            for (String key : finalHeaders.keySet()) {
                String v = finalHeaders.getString(key);
                if (key.equalsIgnoreCase("Content-Type")) {
                    contentType = v;
                    break;
                }
            }
            // Example: headers {Content-Type: application/json} and body {a: 1} send the JSON text
            // {"a":1}, while with no such header the same body goes out as the form field a=1. A
            // null body sends {} in the JSON case and an empty form otherwise.
            if ("application/json".equalsIgnoreCase(contentType)) {
                MediaType mediaType = MediaType.parse("application/json");
                String jsonStr = body == null ? new JSONObject().toJSONString() : body.toJSONString();
                builder.method(method, RequestBody.create(jsonStr, mediaType));
            } else {
                FormBody.Builder formBuilder = new FormBody.Builder();
                if (body != null)
                    for (String key : body.keySet())
                        formBuilder.add(key, String.format("%s", body.get(key)));
                builder.method(method, formBuilder.build());
            }
        } else {
            // For GET the body map becomes query parameters instead, so body {q: 2} appends ?q=2
            // to the URL, in the map's own iteration order.
            HttpUrl httpUrl = getUrl(url, body);
            if (httpUrl == null) throw new Exception("\u8bf7\u6c42\u5730\u5740\u9519\u8bef");
            builder.url(httpUrl);
            builder.get();
        }
        return builder;
    }

    // Source-only int constants read by build(): GET and each *_JSON value select their own
    // branch, and plain POST, PUT and DELETE share the multipart branch.
    @Retention(RetentionPolicy.SOURCE)
    public @interface Method {
        int GET = 0;
        int POST = 1;
        int POST_JSON = 2;
        int PUT = 3;
        int PUT_JSON = 4;
        int DELETE = 5;
        int DELETE_JSON = 6;
    }

    public static Call GET(String url, HttpRequest.CallBack callBack) {
        return GET(url, null, null, callBack);
    }

    // GET params are handed to build(), where they end up as query parameters, not a body.
    public static Call GET(String url, Map<String, Object> params,
                           Map<String, String> headers,
                           HttpRequest.CallBack callBack) {
        return request(Method.GET, url, params, headers, callBack);
    }

    public static Call POST(String url,
                            Map<String, Object> params,
                            HttpRequest.CallBack callBack) {
        return request(Method.POST, url, params, null, callBack);
    }

    public static Call POST(String url,
                            Map<String, Object> params,
                            Map<String, String> headers,
                            HttpRequest.CallBack callBack) {
        return request(Method.POST, url, params, headers, callBack);
    }

    // Sends the JSON text {} as the body, since build() substitutes an empty map for null params.
    public static Call POSTJSON(String url, HttpRequest.CallBack callBack) {
        return POSTJSON(url, null, callBack);
    }

    public static Call POSTJSON(String url,
                                Map<String, Object> params,
                                HttpRequest.CallBack callBack) {
        return request(Method.POST_JSON, url, params, null, callBack);
    }

    // Returns null when HttpUrl.parse rejects the URL, for example a malformed one or one that is
    // not http or https. Each param value is formatted with %s, so null becomes the text null, and
    // addQueryParameter percent-encodes it, so {name: "a b"} yields name=a%20b.
    private static HttpUrl getUrl(String url, Map<String, Object> params) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) return null;
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null)
            for (String key : params.keySet())
                builder.addQueryParameter(key, String.format("%s", params.get(key)));
        return builder.build();
    }

    // Negative so they never clash with the HTTP status codes that request() also passes as the
    // code argument.
    @Retention(RetentionPolicy.SOURCE)
    private @interface ERROR {
        // 未知失败
        int UNKNOWN = -200;
        // 网络断开，无法连接
        int NET_FAILURE = -110;
        // 请求参数错误
        int REQUEST = -201;
    }

    // The login token from SharedPreferencesUtil is attached as a Token header only when it is
    // non-empty. The caller's headers are then appended with addHeader, so a caller's key adds a
    // value instead of replacing one. If getUrl returns null, no URL is set on the builder.
    public static Request.Builder build(int method, String url,
                                        Map<String, Object> params,
                                        Map<String, String> headers) {
        Request.Builder mRequestBuilder = getRequestBuilder();
        String token = SharedPreferencesUtil.getLoginToken();
        if (!TextUtils.isEmpty(token)) {
            mRequestBuilder.addHeader("Token", token);
        }
        if (Objects.nonNull(headers))
            headers.forEach(mRequestBuilder::addHeader);
        if (method == Method.GET) {
            // 处理get
            HttpUrl httpUrl = getUrl(url, params);
            if (httpUrl != null)
                mRequestBuilder.url(httpUrl);
            mRequestBuilder.get();
        } else {
            // 处理put,post,以及delete，只是请求method不同罢了
            HttpUrl httpUrl = getUrl(url, null);
            if (httpUrl != null)
                mRequestBuilder.url(httpUrl);
            // All three JSON methods serialise the whole params map with fastjson, and null params
            // become {}, so a body is always present.
            if (method == Method.POST_JSON || method == Method.DELETE_JSON || method == Method.PUT_JSON) {
                MediaType mediaType = MediaType.parse("application/json");
                RequestBody body = RequestBody.create(JSONObject.toJSONString(params != null
                        ? params : new HashMap<>()), mediaType);
                // 添加请求参数
                if (method == Method.DELETE_JSON) {
                    mRequestBuilder.delete(body);
                } else if (method == Method.POST_JSON) {
                    mRequestBuilder.post(body);
                } else {
                    mRequestBuilder.put(body);
                }
            } else {
                // POST, PUT and DELETE without JSON are sent as multipart form data, so files and plain
                // fields can share one body.
                final MultipartBody.Builder mRequestBodyBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                // Null or empty params add no part, and OkHttp's MultipartBody.Builder.build()
                // throws when it holds no parts, so this branch needs at least one param.
                if (params != null) {
                    params.forEach((s, o) -> {
                        // Each value becomes a part by its type. A RequestBody goes in as is with
                        // no file name, and a File gets its MIME type from FileUtil by absolute
                        // path. A FileUtil.FileInfo supplies its own path and mimeType, and
                        // anything else becomes a text field via %s. Example: {name: "a", img: a
                        // File ending in p.jpg} gives a text part name=a and a file part img named
                        // p.jpg.
                        if (o instanceof RequestBody)
                            mRequestBodyBuilder.addFormDataPart(s, null, (RequestBody) o);
                        else if (o instanceof File) {
                            File file = (File) o;
                            FileRequestBody body = FileRequestBody.create(file,
                                    MediaType.parse(new FileUtil(MyApplication.getInstance())
                                            .getMimeType(file.getAbsolutePath())), null);
                            mRequestBodyBuilder.addFormDataPart(s, file.getName(), body);
                        } else if (o instanceof FileUtil.FileInfo) {
                            FileUtil.FileInfo file = (FileUtil.FileInfo) o;
                            String mimeType = file.mimeType;
                            File file1 = new File(file.path);
                            FileRequestBody body = FileRequestBody.create(file1,
                                    MediaType.parse(mimeType), null);
                            mRequestBodyBuilder.addFormDataPart(s, file1.getName(), body);
                        } else
                            mRequestBodyBuilder.addFormDataPart(s, String.format("%s", o));
                    });
                }
                // 添加post、put请求体
                if (method == Method.POST) {
                    mRequestBuilder.post(mRequestBodyBuilder.build());
                } else if (method == Method.PUT) {
                    mRequestBuilder.put(mRequestBodyBuilder.build());
                } else if (method == Method.DELETE) {
                    mRequestBuilder.delete(mRequestBodyBuilder.build());
                }
            }
        }

        return mRequestBuilder;
    }

    // Convenience entry that fixes the connect, write and read timeouts at 30 seconds each.
    public static Call request(int method, String url,
                               Map<String, Object> params,
                               Map<String, String> headers, CallBack callBack) {

        return request(build(method, url, params, headers), 30, callBack);
    }

    // The InputStream comes straight from the live response body. Nothing here closes it, so the
    // callback owns reading and closing it. onSuccess runs on OkHttp's thread, so the stream is not
    // read on the main thread.
    public static Call download(Request.Builder requestBuilder, int timeout, CallBackType<InputStream> callBack) {
        Request request = requestBuilder.build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            // If the builder rejects the timeout (OkHttp throws for a negative one), the callback
            // fires at once on the caller's thread rather than through mainHandler, and null is
            // returned instead of a Call.
            builder.connectTimeout(timeout, TimeUnit.SECONDS);
            builder.writeTimeout(timeout, TimeUnit.SECONDS);//写的超时时间
            builder.readTimeout(timeout, TimeUnit.SECONDS);//读的超时时间
        } catch (Exception e) {
            if (callBack != null)
                callBack.onFailure(null, ERROR.REQUEST, e.getMessage());
            return null;
        }
        OkHttpClient client = builder.build();
        // A new OkHttpClient is built for each call, so calls share no connection pool or
        // dispatcher.
        Call mCall = client.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                if (callBack != null)
                    mainHandler.post(() -> callBack.onFailure(null, ERROR.REQUEST, e.getMessage()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {

                // isSuccessful accepts any 2xx status, unlike request(), which accepts only 200.
                if (response.isSuccessful() && response.body() != null) {

                    if (callBack != null) {
                        callBack.onSuccess(response.body().byteStream(), null);
                    }
                } else {
                    // The response is closed here because nothing else will read it, and the
                    // failure text is fixed.
                    response.close();
                    if (callBack != null)
                        mainHandler.post(() -> callBack.onFailure(null, ERROR.REQUEST, "\u4e0b\u8f7d\u5931\u8d25"));
                }
            }
        });
        return mCall;
    }

    public static Call request(Request.Builder requestBuilder, int timeout, CallBack callBack) {

        Request request = requestBuilder.build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Same timeout handling as download(): a rejected value reports ERROR.REQUEST
        // synchronously and returns null.
        try {
            builder.connectTimeout(timeout, TimeUnit.SECONDS);
            builder.writeTimeout(timeout, TimeUnit.SECONDS);//写的超时时间
            builder.readTimeout(timeout, TimeUnit.SECONDS);//读的超时时间
        } catch (Exception e) {
            if (callBack != null)
                callBack.onFailure(null, ERROR.REQUEST, e.getMessage());
            return null;
        }
        OkHttpClient client = builder.build();
        Call mCall = client.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                // Posted to the main thread, and the null check also runs there.
                mainHandler.post(() -> {
                    if (callBack != null)
                        callBack.onFailure(null, ERROR.NET_FAILURE, e.getMessage());
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {

                // With no callback the response body is never read, only closed.
                if (callBack == null) {
                    response.close();
                    return;
                }
                ResponseBody body = response.body();
                // Only exactly 200 counts as success, so other 2xx codes such as 201 or 204 take
                // this failure branch.
                if (response.code() != 200) {
                    if (body != null) {
                        try {
                            // body.string() reads and closes the body on this OkHttp thread, so
                            // the callback later gets text, never a stream.
                            String err = body.string();
                            String errMsg = response.message();
                            // The status line's reason phrase is preferred. When it is empty, as
                            // with HTTP/2, which has none, the body is parsed as JSON and its
                            // error and path fields are joined, so {"error":"Not
                            // Found","path":"/a"} gives Not Found:/a.
                            if (TextUtils.isEmpty(errMsg)) {
                                JSONObject errObj = JSONObject.parseObject(err);
                                errMsg = String.format("%s:%s", errObj.getString("error"),
                                        errObj.getString("path"));
                            }
                            // Copied into an effectively final variable so the lambda can capture
                            // it.
                            String finalErrMsg = errMsg;
                            mainHandler
                                    .post(() -> callBack.onFailure(err, response.code(),
                                            finalErrMsg));
                        } catch (Exception e) {
                            // If reading or parsing the error body fails, the exception is reported
                            // and the callback gets the status line.
                            MyApplication.reportException(e);
                            mainHandler.post(() -> callBack.onFailure(null, response.code(),
                                    response.message()));
                        }
                    } else
                        mainHandler.post
                                (() -> callBack.onFailure(null, response.code(),
                                        response.message()));
                } else {
                    // With status 200 but no body, onSuccess gets a null result and the fixed text
                    // No Response Data in place of the server's message.
                    if (body == null)
                        mainHandler.post(() -> callBack.onSuccess(null, "No Response Data"));
                    else
                        try {
                            String s = body.string();
                            // The string is read before posting, so the main thread does no
                            // network I/O; the message argument is the HTTP reason phrase.
                            mainHandler.post(() -> callBack.onSuccess(s, response.message()));
                        } catch (IOException e) {
                            MyApplication.reportException(e);
                            mainHandler.post(() -> callBack.onFailure(null, response.code(),
                                    response.message()));
                        }
                }
            }
        });
        return mCall;
    }

}
