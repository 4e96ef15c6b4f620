package com.selnefen.snackmerchant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selnefen.snackmerchant.services.MyPushService;
import com.selnefen.snackmerchant.ui.AnalysisFragment;
import com.selnefen.snackmerchant.ui.MineFragment;
import com.selnefen.snackmerchant.ui.WebViewFragment;
import com.selnefen.snackmerchant.ui.WorkplaceFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

public class MainTabBarActivityTest extends AppTestSupport {

    private MainTabBarActivity main;

    private MainTabBarActivity openMain() {
        main = open(MainTabBarActivity.class, new Intent());
        idle();
        return main;
    }

    private WebViewFragment tab(Class<? extends WebViewFragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (WebViewFragment) fragment;
        }
        return null;
    }

    private void select(int id) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(id);
        idle();
    }

    /** Runs the main looper for a while, for answers that should not come. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /** The update check runs one second after the main screen opens: it stays in its own test. */
    @After
    public void letUpdateCheckRun() throws InterruptedException {
        settle(1200);
    }

    @Test
    public void tabsLoadTheirPagesAndSwitchingKeepsThem() {
        logIn();
        openMain();
        WebViewFragment workplace = tab(WorkplaceFragment.class);
        assertEquals("http://merchant.snack.example/workplace/index", new Page(workplace.getView()).url());
        assertNull(tab(AnalysisFragment.class));

        select(R.id.navigation_analysis);
        WebViewFragment analysis = tab(AnalysisFragment.class);
        assertEquals("http://merchant.snack.example/business-analysis/index", new Page(analysis.getView()).url());
        assertTrue(workplace.isHidden());
        select(R.id.navigation_mine);
        assertEquals("http://merchant.snack.example/mine/index", new Page(tab(MineFragment.class).getView()).url());
        assertTrue(analysis.isHidden());
        android.widget.TextView mineLabel = findView(main.findViewById(R.id.nav_view), android.widget.TextView.class, label -> label.isShown() && "我的".contentEquals(label.getText()));
        assertEquals(main.getColor(R.color.tintColor), mineLabel.getCurrentTextColor());

        select(R.id.navigation_workplace);
        assertSame(workplace, tab(WorkplaceFragment.class));
        assertFalse(workplace.isHidden());
        assertTrue(tab(MineFragment.class).isHidden());
    }

    @Test
    public void recreatedActivityHasEachTabOnce() {
        logIn();
        org.robolectric.android.controller.ActivityController<MainTabBarActivity> controller =
                org.robolectric.Robolectric.buildActivity(MainTabBarActivity.class, new Intent()).setup();
        main = controller.recreate().get();
        idle();
        long tabs = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WebViewFragment).count();
        assertEquals(1, tabs);
        assertFalse(tab(WorkplaceFragment.class).isHidden());
    }

    @Test
    public void activityResultReachesTheShowingTabsBridge() {
        openMain();
        select(R.id.navigation_mine);
        Page mine = new Page(tab(MineFragment.class).getView());
        int call = mine.send("requestLogin", null);
        waitFor("login request", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("登录已取消", mine.await(call).getString("message"));
    }

    @Test
    public void pushPromptShowsOnceForAShopTakingOrders() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        MyPushService.IS_PUSH_ALERT_SHOW = false;
        server.addUser(new StandInServer.User("rejected", "snack123", "13900000003", "2003", "驳回"));
        com.selnefen.snackmerchant.util.SharedPreferencesUtil.setLoginToken(server.issueToken("rejected"));
        openMain();
        settle(1500);
        assertNull(alertText());

        logIn();
        openMain();
        waitFor("push prompt", () -> alertText() != null);
        assertEquals("提示: 请允许APP使用推送功能，允许后可接收到订单信息。是否开启？", alertText());
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_submit).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextActivity().getAction());

        openMain();
        settle(1500);
        assertNull(alertText());

        // notifications on: no prompt
        MyPushService.IS_PUSH_ALERT_SHOW = false;
        shadowOf(notifications).setNotificationsEnabled(true);
        openMain();
        settle(1500);
        assertNull(alertText());
    }

    @Test
    public void newerReleaseOffersUpdateThatDownloadsAndInstalls() throws Exception {
        MyApplication.getInstance().initSDK();
        byte[] apk = "PK\u0003\u0004 release 21".getBytes();
        server.publishRelease(21, "1.2.0", "修复问题", apk);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        logIn();
        openMain();
        waitFor("update dialog", () -> alertText() != null);
        assertEquals("更新提示: 发现新版本(1.2.0), 是否安装更新?", alertText());
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_submit).performClick();

        Intent[] install = new Intent[1];
        waitFor("installer", () -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.selnefen.snackmerchant.fileProvider", install[0].getData().getAuthority());
        File file = new File(app.getExternalFilesDir("download"), install[0].getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void updateWaitsForTheUnknownSourcesPermission() throws Exception {
        MyApplication.getInstance().initSDK();
        server.publishRelease(22, "1.3.0", "新功能", "PK\u0003\u0004 release 22".getBytes());
        logIn();
        openMain();
        waitFor("update dialog", () -> alertText() != null);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_submit).performClick();
        ShadowActivity.IntentForResult[] settings = new ShadowActivity.IntentForResult[1];
        waitFor("settings", () -> (settings[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings[0].intent.getAction());
        assertEquals(settings[0].intent, shadowOf(main).getNextStartedActivity());

        // back from the settings without the permission: no second trip to the settings
        shadowOf(main).receiveResult(settings[0].intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(settings[0].intent, Activity.RESULT_CANCELED, null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void noNewerReleaseShowsNothingInTheSilentCheck() throws Exception {
        MyApplication.getInstance().initSDK();
        server.publishRelease(20, "1.1.0", "当前版本", new byte[]{1});
        logIn();
        openMain();
        settle(2500);
        assertNull(alertText());
    }
}
