/*
 * Robolectric tests of how screens that need a session get one. When a page has no login, it
 * starts LoginActivity for result with request code 101. The result that activity finishes with
 * then decides what happens next: the page loads, the bridge call answers success with the token,
 * or the call answers a cancellation. logInThrough drives the real login form against the server
 * object, reading the captcha that the server holds for this device's UUID. All tests share the
 * application, server and preference state that AppTestSupport provides.
 */
package com.selnefen.snackmerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.AppTestSupport;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.util.Navigation;
import com.selnefen.snackmerchant.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class LoginVMTest extends AppTestSupport {

    /**
     * Builds a WebActivity launch intent through Navigation.Request, putting the page address
     * under the "url" key as a serializable extra.
     */
    public static Intent webIntent(String url) {
        return new Navigation.Request(RuntimeEnvironmentHolder.app(), WebActivity.class).putSerializable("url", url).getIntent();
    }

    /**
     * Holds the Robolectric application lookup so that the static webIntent can reach a Context
     * without a test instance.
     */
    static class RuntimeEnvironmentHolder {
        static android.app.Application app() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }

    /** The login that LoginVM opened, done by the user with the right account. */
    private int logInThrough(Intent loginIntent) {
        // The intent must be the one the page started for result, so LoginActivity gets the same
        // extras, requestCode included, that the page gave it.
        LoginActivity login = open(LoginActivity.class, loginIntent);
        // The captcha exists only after the login screen has fetched one for this UUID, so the
        // form can't be filled earlier; the same lookup supplies the code typed below.
        waitFor("captcha", () -> server.captchaFor(SharedPreferencesUtil.getUUID()) != null);
        ((EditText) login.findViewById(R.id.et_account)).setText("merchant");
        ((EditText) login.findViewById(R.id.et_password)).setText("snack123");
        ((EditText) login.findViewById(R.id.et_imageCode)).setText(server.captchaFor(SharedPreferencesUtil.getUUID()));
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        // All four fields, including the agreement box, are set before the click that submits the
        // login.
        login.findViewById(R.id.btn_login).performClick();
        // Success finishes the login activity, so waiting for isFinishing covers the network round
        // trip without a fixed delay.
        waitFor("login", login::isFinishing);
        // This is the result code the opener receives: RESULT_OK after a good login.
        return shadowOf(login).getResultCode();
    }

    @Test
    public void orderPageLoadsOnceTheSessionIsConfirmed() {
        // With a stored session, the order page loads its address and no login request is made.
        logIn();
        StoreOrderActivity order = open(StoreOrderActivity.class, new Intent());
        Page page = new Page(order.getWindow().getDecorView());
        waitFor("order page", () -> "http://merchant.snack.example/order/index".equals(page.url()));
    }

    @Test
    public void orderPageMeetsA401AndGoesOnAfterLogin() {
        // There is no logIn here, so the session check meets a 401 and the activity asks for a
        // login instead of loading.
        StoreOrderActivity order = open(StoreOrderActivity.class, new Intent());
        Page page = new Page(order.getWindow().getDecorView());
        waitFor("login request", () -> shadowOf(order).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
        // 101 is checked twice: once as the for-result code and once as the requestCode extra
        // carried to LoginActivity.
        assertEquals(101, request.requestCode);
        assertEquals(101, request.intent.getIntExtra("requestCode", -1));
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        // Nothing has loaded while the login is pending.
        assertEquals(null, page.url());

        int result = logInThrough(request.intent);
        assertEquals(Activity.RESULT_OK, result);
        // Robolectric does not deliver results by itself. receiveResult feeds the login's
        // RESULT_OK back, and the order page is loaded by the time the next line checks it.
        shadowOf(order).receiveResult(request.intent, result, null);
        assertEquals("http://merchant.snack.example/order/index", page.url());
    }

    @Test
    public void bridgeRequestLoginLogsInOrAnswersCancel() {
        WebActivity web = open(WebActivity.class, webIntent("http://merchant.snack.example/workplace/index"));
        Page page = new Page(web.getWindow().getDecorView());

        // send returns a call id without waiting, because the answer comes only after the login
        // activity reports back.
        int call = page.send("requestLogin", null);
        waitFor("login request", () -> shadowOf(web).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        // A cancelled login must still answer the pending call, with success false and the
        // login-cancelled message.
        shadowOf(web).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        JSONObject cancelled = page.await(call);
        assertFalse(cancelled.getBooleanValue("success"));
        assertEquals("登录已取消", cancelled.getString("message"));

        call = page.send("requestLogin", null);
        waitFor("login request", () -> shadowOf(web).peekNextStartedActivityForResult() != null);
        request = shadowOf(web).getNextStartedActivityForResult();
        // This time the result comes from a real login run, so the answer's token equals the one
        // now stored in preferences.
        shadowOf(web).receiveResult(request.intent, logInThrough(request.intent), null);
        JSONObject done = page.await(call);
        assertTrue(done.getBooleanValue("success"));
        assertEquals(SharedPreferencesUtil.getLoginToken(), done.getJSONObject("data").getString("token"));
        // logged in: the page gets the token without a login screen
        assertEquals(SharedPreferencesUtil.getLoginToken(), page.call("requestLogin", null).getJSONObject("data").getString("token"));
    }

    @Test
    public void ticketConfigAndClearLogin() {
        WebActivity web = open(WebActivity.class, webIntent("http://merchant.snack.example/mine/index"));
        Page page = new Page(web.getWindow().getDecorView());
        // Before any login, getTicket answers the not-logged-in message and getConfig reports
        // console as false.
        assertEquals("未登录", page.call("getTicket", null).getString("message"));
        assertFalse(page.call("getConfig", null).getJSONObject("data").getBooleanValue("console"));

        logIn();
        String token = SharedPreferencesUtil.getLoginToken();
        assertEquals(token, page.call("getTicket", null).getJSONObject("data").getString("token"));

        // clearLogin has three effects, checked below: the server drops the token, the stored
        // token becomes empty, and the app moves to LoginActivity while finishing the web page.
        assertTrue(page.call("clearLogin", null).getBooleanValue("success"));
        assertFalse(server.isLoggedIn(token));
        assertEquals("", SharedPreferencesUtil.getLoginToken());
        assertNotNull(waitForActivity(LoginActivity.class));
        assertTrue(web.isFinishing());
    }
}
