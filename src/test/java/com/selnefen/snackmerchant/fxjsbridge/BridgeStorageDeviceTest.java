/*
 * Drives the JavaScript bridge from pages opened through the shared test support. Each test calls
 * a named bridge method with fastjson arguments, then checks the answer's data, message, code or
 * success field, or the Android state the call changed. The storage tests show that values are
 * kept apart by page host: a page on another host gets no answer, and clearCache empties both
 * stores, the WebView cache and a file placed under tmp. The device tests change Robolectric's
 * shadowed network, telephony, clipboard and window state between calls, so each assertion depends
 * on the state set just before it.
 */
package com.selnefen.snackmerchant.fxjsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.AppTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

public class BridgeStorageDeviceTest extends AppTestSupport {

    @Test
    public void sessionStorageIsKeptPerHostInMemory() {
        Page page = openPage("http://merchant.snack.example/workplace/index");
        // A call with a value but no key is refused with a message, and nothing is stored.
        assertEquals("key 不能为空", page.call("setSessionStorage", json("value", 1)).getString("message"));
        // Object values are kept as nested JSON, so reading cart later gives an object with a
        // count field rather than a string.
        page.call("setSessionStorage", json("key", "cart", "value", json("count", 2)));
        page.call("setSessionStorage", json("key", "step", "value", 3));
        // A keyed read wraps the value under its own key, so the path is data.cart.count, which
        // here is 2.
        assertEquals(2, page.call("getSessionStorage", json("key", "cart")).getJSONObject("data").getJSONObject("cart").getIntValue("count"));
        page.call("removeSessionStorage", json("key", "cart"));
        // Null arguments read every entry for the host, so the removed cart is checked by its
        // absence while the untouched step still reads 3.
        JSONObject all = page.call("getSessionStorage", null).getJSONObject("data");
        assertFalse(all.containsKey("cart"));
        assertEquals(3, all.getIntValue("step"));

        // a page outside the app's origin gets no answer from the bridge
        Page other = openPage("http://other.snack.example/index");
        // send only issues the call; answer is null because no reply was produced for the page on
        // the other host.
        assertNull(Page.answer(other.send("getSessionStorage", null)));
    }

    @Test
    public void localStoragePerHostAndClearCache() throws Exception {
        Page page = openPage("http://merchant.snack.example/workplace/index");
        // An empty key is refused with the same message that a missing key gets in session
        // storage.
        assertEquals("key 不能为空", page.call("setLocalStorage", json("key", "")).getString("message"));
        page.call("setLocalStorage", json("key", "printer", "value", json("name", "P1")));
        page.call("setLocalStorage", json("key", "volume", "value", 7));
        assertEquals("P1", page.call("getLocalStorage", json("key", "printer")).getJSONObject("data").getJSONObject("printer").getString("name"));
        // Local values keep their JSON types, so volume reads back as the number 7 from the full
        // map.
        assertEquals(7, page.call("getLocalStorage", null).getJSONObject("data").getIntValue("volume"));

        Page other = openPage("http://other.snack.example/index");
        // The other host gets no reply even for a key that exists on the merchant host.
        assertNull(Page.answer(other.send("getLocalStorage", json("key", "printer"))));

        page.call("removeLocalStorage", json("key", "volume"));
        JSONObject left = page.call("getLocalStorage", null).getJSONObject("data");
        assertFalse(left.containsKey("volume"));
        assertTrue(left.containsKey("printer"));

        // Session storage is filled again so that clearCache has something to empty in both
        // stores.
        page.call("setSessionStorage", json("key", "step", "value", 3));
        java.io.File cached = dataFile("tmp/upload-1/menu.pdf", new byte[]{1, 2, 3});
        // With all three flags true the answer's data is a plain success string. After that, both
        // stores read empty, the WebView's clearCache has been called and the file under tmp is
        // gone.
        assertEquals("清除成功", page.call("clearCache", json("localStorage", true, "sessionStorage", true, "webview", true)).getString("data"));
        assertTrue(page.call("getLocalStorage", null).getJSONObject("data").isEmpty());
        assertTrue(page.call("getSessionStorage", null).getJSONObject("data").isEmpty());
        assertTrue(shadowOf(page.webView).wasClearCacheCalled());
        assertFalse(cached.exists());
    }

    @Test
    public void deviceInfoClipboardAndKeyboard() {
        Page page = openPage("http://merchant.snack.example/workplace/index");
        JSONObject info = page.call("getSystemInfo", null).getJSONObject("data");
        assertEquals("Android", info.getString("os"));
        // The expected osVersion is whatever release Robolectric reports, so the check does not
        // depend on one SDK level.
        assertEquals(Build.VERSION.RELEASE, info.getString("osVersion"));
        assertEquals("1.1.0", info.getString("appVersion"));
        assertTrue(info.getBooleanValue("useTabbar"));
        String uuid = page.call("getUUID", null).getJSONObject("data").getString("uuid");
        // A hyphenated UUID string is 36 characters long: 32 hex digits plus 4 hyphens.
        assertEquals(36, uuid.length());
        // No capabilities have been set on the shadowed connectivity service yet, so the bridge
        // reports none.
        assertEquals("none", page.call("getNetworkType", null).getJSONObject("data").getString("type"));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Replacing the active network's capabilities changes what the next call reports, without
        // reopening the page.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        assertEquals("wifi", page.call("getNetworkType", null).getJSONObject("data").getString("type"));
        NetworkCapabilities ethernet = ShadowNetworkCapabilities.newInstance();
        shadowOf(ethernet).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        shadowOf(ethernet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ethernet);
        // Ethernet is neither wifi nor cellular, so it is reported as other.
        assertEquals("other", page.call("getNetworkType", null).getJSONObject("data").getString("type"));
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cellular).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), cellular);
        // The cellular call is made only after the phone-state permission is granted and the data
        // network type is set to GSM.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataNetworkType(android.telephony.TelephonyManager.NETWORK_TYPE_GSM);
        assertEquals("cellular", page.call("getNetworkType", null).getJSONObject("data").getString("type"));

        // Copying shows a toast and sets the primary clip. Reading through the bridge returns the
        // same text under data.data.
        page.call("setClipboardData", json("data", "订单 1001"));
        assertEquals("内容已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("订单 1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("订单 1001", page.call("getClipboardData", null).getJSONObject("data").getString("data"));

        page.send("enableStickyViewForSpecificWhenKeyboardIsUp", null);
        // Only the adjust bits of softInputMode are compared; masking with 0xf0 drops the state
        // bits held in the low nibble.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, web.getWindow().getAttributes().softInputMode & 0xf0);
        page.send("disableStickyViewForSpecificWhenKeyboardIsUp", null);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, web.getWindow().getAttributes().softInputMode & 0xf0);
        // print is sent with a nested content object, and its answer is neither awaited nor
        // checked.
        page.send("print", json("content", json("order", 1001)));
    }

    @Test
    public void smsMailAndCallAfterPermission() {
        Page page = openPage("http://merchant.snack.example/workplace/index");
        // sendSMS starts an activity at once. The number goes in an smsto URI and the text in the
        // sms_body extra.
        page.call("sendSMS", json("telephone", "13800000000", "message", "您的餐已备好"));
        Intent sms = nextActivity();
        assertEquals("smsto:13800000000", sms.getDataString());
        assertEquals("您的餐已备好", sms.getStringExtra("sms_body"));

        // Mail goes through a chooser, so the mail intent itself is read from the chooser's
        // EXTRA_INTENT extra.
        assertTrue(page.call("sendMail", json("mailto", "shop@snack.example", "title", "对账", "body", "见附件")).getBooleanValue("success"));
        Intent chooser = nextActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:shop@snack.example", mail.getDataString());
        assertEquals("对账", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // An empty argument object is refused before any permission is requested.
        assertEquals("手机号不能为空", page.call("callPhone", json()).getString("message"));
        // the permission is asked first
        assertFalse(page.call("callPhone", json("telephone", "10086")).getBooleanValue("success"));
        // While the request is pending, the call answers a failure, and the CALL_PHONE request
        // stays recorded on the activity.
        ShadowActivity.PermissionsRequest asked = shadowOf(web).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        assertTrue("the platform refuses a negative request code", asked.requestCode >= 0);
        shadowOf(web).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the grant the same call succeeds and starts ACTION_CALL with a tel URI built from
        // the number.
        assertTrue(page.call("callPhone", json("telephone", "10086")).getBooleanValue("success"));
        Intent call = nextActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertEquals(PackageManager.PERMISSION_GRANTED, web.checkSelfPermission(Manifest.permission.CALL_PHONE));
    }

    @Test
    public void unknownAndUnsupportedNames() {
        Page page = openPage("http://merchant.snack.example/workplace/index");
        JSONObject unknown = page.call("makeCoffee", json("size", "L"));
        // An unknown name gets code 70404 and a message that repeats the method name.
        assertEquals(70404, unknown.getIntValue("code"));
        assertEquals("不支持的接口: makeCoffee", unknown.getString("message"));
        // Names the bridge knows but does not offer get their own messages, not the unknown-name
        // message.
        assertEquals("此接口暂不可用", page.call("nfcManager.readIDCard", null).getString("message"));
        assertEquals("此接口暂不可用", page.call("nfcManager.hasNFC", null).getString("message"));
        assertEquals("不支持语音转写", page.call("startSpeechRecognition", null).getString("message"));
        assertEquals("不支持人脸核身", page.call("startFacialRecognitionVerify", null).getString("message"));
        assertEquals("不支持活体检测", page.call("startFaceLiveness", null).getString("message"));
        assertEquals("不支持人脸核身", page.call("startRealPersonVerification", null).getString("message"));
        // The prepare call answers success, while the start call next to it is refused.
        assertTrue(page.call("prepareRealPersonVerification", null).getBooleanValue("success"));
        assertEquals("性能较差，暂不提供", page.call("readImage", null).getString("message"));
    }
}
