/*
 * Robolectric tests of app start. On first launch AppLaunchActivity shows a privacy dialog, and
 * after agreement it starts the push service and chooses the next screen. The choice depends on
 * the stored login token and on the merchant check the server answers. Without a token it opens
 * LoginActivity, and with a valid one MainTabBarActivity. A shop still being set up gets a
 * settle-in web page, and a failed check gets an alert followed by login. Agreement is remembered
 * across launches within a test, so later launches show no dialog.
 */
package com.selnefen.snackmerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.selnefen.snackmerchant.AppTestSupport;
import com.selnefen.snackmerchant.MainTabBarActivity;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.services.PushIntentService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

public class StartTest extends AppTestSupport {

    /**
     * Starts the launcher activity with ACTION_MAIN, as the home screen would.
     */
    private AppLaunchActivity launch() {
        return open(AppLaunchActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    private void agree() {
        // The latest dialog must be the privacy dialog and still showing; this fails if none was
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_agree).performClick();
    }

    @Test
    public void firstStartAsksPrivacyThenStartsSdksAndOpensLogin() {
        AppLaunchActivity activity = launch();
        agree();
        // The push service is the next service on the application's started queue after agreement.
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(PushIntentService.class.getName(), push.getComponent().getClassName());
        assertNotNull(waitForActivity(LoginActivity.class));
        assertTrue(activity.isFinishing());

        // agreed once: the next start asks no more
        ShadowDialog.reset();
        launch();
        // reset cleared the recorded dialog, so null proves that this launch showed none.
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(waitForActivity(LoginActivity.class));
    }

    @Test
    public void rejectLeaves() {
        AppLaunchActivity activity = launch();
        // Choosing exit finishes the launcher and starts no other activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
        assertNull(nextActivity());
    }

    @Test
    public void privacyLinkOpensWebActivity() {
        launch();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The dialog text carries clickable spans, and the first one opens the privacy page in
        // WebActivity.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(content);
        assertEquals("https://static.merchant.example/static/h5/privacy/index.html", url(waitForActivity(WebActivity.class)));
    }

    @Test
    public void storedTokenSkipsLoginAfterMerchantCheck() {
        // Even with a stored token, the privacy dialog still comes first on this fresh start.
        logIn();
        launch();
        agree();
        assertNotNull(waitForActivity(MainTabBarActivity.class));
    }

    @Test
    public void shopBeingSetUpOpensSettleInPages() {
        // The last User argument is the shop state that the merchant check reports, and each state
        // leads to its own settle-in page.
        server.addUser(new StandInServer.User("newshop", "snack123", "13900000001", "2001", "资料填写中"));
        server.addUser(new StandInServer.User("review", "snack123", "13900000002", "2002", "审核中"));
        com.selnefen.snackmerchant.util.SharedPreferencesUtil.setLoginToken(server.issueToken("newshop"));
        launch();
        agree();
        assertEquals("http://merchant.snack.example/settledin/index", url(waitForActivity(WebActivity.class)));

        // On the second launch agreement is remembered, so agree() is not called; a shop under
        // review goes to the result page.
        com.selnefen.snackmerchant.util.SharedPreferencesUtil.setLoginToken(server.issueToken("review"));
        AppLaunchActivity activity = launch();
        assertEquals("http://merchant.snack.example/settledin/store/result", url(waitForActivity(WebActivity.class)));
        assertTrue(activity.isFinishing());
        // Apart from the settle-in page, no further activity was started.
        assertFalse(shadowOf(app).getNextStartedActivity() != null);
    }

    @Test
    public void merchantCheckFailureAlertsThenGoesToLogin() {
        // The server does not know this token, so the merchant check fails with its not-logged-in
        // message.
        com.selnefen.snackmerchant.util.SharedPreferencesUtil.setLoginToken("expired");
        launch();
        agree();
        waitFor("alert", () -> alertText() != null);
        assertEquals("获取商家信息失败: 未登录或登录已过期", alertText());
        // The alert is a popup window, and its submit button leads on to LoginActivity.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_submit).performClick();
        assertNotNull(waitForActivity(LoginActivity.class));
    }
}
