/*
 * Runs the login screen against the StandInServer. openLogin() waits until the server holds a
 * captcha for the app's UUID and the image shows it, and fill() types the inputs, sets the
 * agreement box, clears toasts and taps login. The tests cover captcha reloads, one message per
 * bad input, a good login that stores an accepted token, registers the push client id and starts
 * the main tabs, a refused login that alerts and renews the captcha, and the two policy links.
 */
package com.selnefen.snackmerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.selnefen.snackmerchant.AppTestSupport;
import com.selnefen.snackmerchant.MainTabBarActivity;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestSupport {

    private LoginActivity screen;

    private String captcha() {
        // This is null until the app has asked the server for a captcha under the UUID it stored.
        return server.captchaFor(SharedPreferencesUtil.getUUID());
    }

    private LoginActivity openLogin() {
        screen = open(LoginActivity.class, new Intent());
        // Both must hold: the server has issued a code, and the image view has its drawable.
        waitFor("captcha", () -> captcha() != null
                && ((ImageView) screen.findViewById(R.id.img_imageCode)).getDrawable() != null);
        return screen;
    }

    private void fill(String account, String password, String code, boolean agreed) {
        ((EditText) screen.findViewById(R.id.et_account)).setText(account);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        ((EditText) screen.findViewById(R.id.et_imageCode)).setText(code);
        ((CheckBox) screen.findViewById(R.id.cb_agreement)).setChecked(agreed);
        // Toasts are cleared before each tap so the latest toast belongs to this tap, and the
        // format check below relies on there being none.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void captchaComesFromBackEndAndTapReloadsIt() {
        openLogin();
        String first = captcha();
        screen.findViewById(R.id.img_imageCode).performClick();
        waitFor("new captcha", () -> !first.equals(captcha()));
    }

    @Test
    public void eachMissingInputStopsWithItsMessage() {
        openLogin();
        // Each fill leaves only one input empty or the box unchecked, and code 1 passes the
        // screen's own check, so each toast names that one input.
        fill("", "snack123", "1", true);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        fill("merchant", "", "1", true);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        fill("merchant", "snack123", "", true);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        fill("merchant", "snack123", "1", false);
        assertEquals("请阅读并同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        // a bad format shows its error under the field and stops silently
        fill("merchant", "short", "1", true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_err_message).getVisibility());
        assertNull(ShadowToast.getLatestToast());
        idle();
        assertNull(alertText());
    }

    @Test
    public void goodLoginStoresTokenUploadsPushIdAndOpensMainTabs() {
        PushManager.getInstance().initialize(app);
        openLogin();
        fill("merchant", "snack123", captcha(), true);
        assertNotNull(waitForActivity(MainTabBarActivity.class));
        String token = SharedPreferencesUtil.getLoginToken();
        assertTrue(server.isLoggedIn(token));
        // This waits until the server's push clients for 1001 include the id the SDK reports.
        waitFor("push id", () -> server.pushClientsOf("1001").contains(PushManager.getInstance().getClientid(app)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedLoginAlertsAndLoadsNewCaptcha() {
        openLogin();
        String used = captcha();
        fill("merchant", "wrong123", used, true);
        waitFor("alert", () -> alertText() != null);
        assertEquals("登录失败: 用户名或密码错误", alertText());
        // This waits for a code that differs from the one just used.
        waitFor("new captcha", () -> captcha() != null && !used.equals(captcha()));
        // A null token and an empty one both count as no token.
        assertEquals("", SharedPreferencesUtil.getLoginToken() == null ? "" : SharedPreferencesUtil.getLoginToken());

        // the captcha is checked too
        fill("merchant", "snack123", "x" + captcha(), true);
        waitFor("alert", () -> "登录失败: 图形验证码错误".equals(alertText()));
    }

    @Test
    public void agreementAndPrivacyLinksOpenWebActivity() {
        openLogin();
        screen.findViewById(R.id.btn_agreement).performClick();
        // waitForActivity drops other starts, and url() reads the extra that WebActivity is given.
        assertEquals("http://merchant.snack.example/static/h5/argeement.html", url(waitForActivity(WebActivity.class)));
        screen.findViewById(R.id.btn_privacy).performClick();
        assertEquals("http://merchant.snack.example/static/h5/privacy/index.html", url(waitForActivity(WebActivity.class)));
        assertNotEquals(null, screen);
    }
}
