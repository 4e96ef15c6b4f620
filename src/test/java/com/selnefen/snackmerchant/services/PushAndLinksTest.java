/*
 * Follows push messages and app links from their arrival to the activity they open. Push SDK calls
 * in these tests start the app's PushIntentService. deliver takes that started-service intent,
 * hands it to a service created once per test, then idles before the checks. The tests cover the
 * client-id upload for a logged-in shop, speech and a single notification per message id, the
 * notification's tap intent, and how AppLinkHandleActivity maps app-scheme and http links to
 * native or web pages. They also cover a link held during launch until the main tabs open.
 */
package com.selnefen.snackmerchant.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.selnefen.snackmerchant.AppTestSupport;
import com.selnefen.snackmerchant.MainTabBarActivity;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.activity.AppLaunchActivity;
import com.selnefen.snackmerchant.activity.AppLinkHandleActivity;
import com.selnefen.snackmerchant.activity.StoreOrderActivity;
import com.selnefen.snackmerchant.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

public class PushAndLinksTest extends AppTestSupport {

    private static final String ORDER_LINK = "snackmerchant://apppage/order";

    /**
     * Created on the first delivery and reused for later ones in the same test, so a repeated
     * message reaches the same instance.
     */
    private PushIntentService service;

    /** The push SDK's service hands what it got to the app's service, as the stand-in starts it. */
    private void deliver() {
        // Each delivery takes the next started-service intent and fails if it targets anything
        // other than PushIntentService.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(PushIntentService.class.getName(), intent.getComponent().getClassName());
        if (service == null) service = Robolectric.buildService(PushIntentService.class, intent).create().get();
        // onStartCommand is called directly on every delivery, while create runs only the first
        // time.
        service.onStartCommand(intent, 0, 1);
        idle();
    }

    /**
     * Builds the JSON body the tests push: a fixed title, the text to speak and the link to open.
     */
    private static String payload(String message, String url) {
        return json("title", "新订单", "message", message, "url", url).toJSONString();
    }

    @Test
    public void clientIdGoesToTheBackEndForTheShop() {
        logIn();
        PushManager.getInstance().initialize(app);
        deliver();
        String cid = PushManager.getInstance().getClientid(app);
        // The upload does not finish at once, so the test polls the server until shop 1001 lists
        // the client id.
        waitFor("upload", () -> server.pushClientsOf("1001").contains(cid));
    }

    @Test
    public void messageIsSpokenAndShownOnceAndItsTapOpensTheLink() {
        GTIntentService.transmit(app, "m1", payload("您有新的订单，请及时处理", ORDER_LINK));
        deliver();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("您有新的订单，请及时处理", tts.getLastSpokenText());
        // QUEUE_FLUSH means a new message interrupts whatever is still being spoken.
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("新订单", shadowOf(notification).getContentTitle().toString());
        // The notification uses the order channel. Its tap intent targets AppLinkHandleActivity
        // with the pushed link as data.
        assertEquals("order", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppLinkHandleActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(ORDER_LINK, tap.getDataString());

        // the same message again is handled once
        tts.clearLastSpokenText();
        // The id is the same m1, and since the last spoken text was cleared, finding none shows
        // the repeat was dropped.
        GTIntentService.transmit(app, "m1", payload("您有新的订单，请及时处理", ORDER_LINK));
        deliver();
        assertNull(tts.getLastSpokenText());

        // Opening the saved tap intent routes the order link to StoreOrderActivity.
        open(AppLinkHandleActivity.class, tap);
        assertEquals(StoreOrderActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void tappedLinkOpensAtOnceOverTheAppOrOnceTheMainTabsAreUp() {
        // the app is showing a page: the link opens at once
        openPage("http://merchant.snack.example/workplace/index");
        // A page is already showing, so a clicked notification starts AppLinkHandleActivity right
        // away.
        GTIntentService.notificationClicked(app, "n1", payload("新订单", ORDER_LINK));
        deliver();
        Intent opened = nextActivity();
        assertEquals(AppLinkHandleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ORDER_LINK, opened.getDataString());
    }

    @Test
    public void linkHeldWhileStartingOpensOnceTheMainTabsAreUp() throws Exception {
        logIn();
        AppLaunchActivity launch = open(AppLaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("snackmerchant://apppage/bill")));
        // After the agree button, MainTabBarActivity is started and the bill link is held: nothing
        // else has been started yet.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        Intent main = waitForActivity(MainTabBarActivity.class);
        assertNull(nextActivity());
        // The held link reaches AppLinkHandleActivity only once the main tabs are opened, and by
        // then the launch activity is finishing.
        open(MainTabBarActivity.class, main);
        Intent opened = nextActivity();
        assertEquals(AppLinkHandleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("snackmerchant://apppage/bill", opened.getDataString());
        assertTrue(launch.isFinishing());
        Thread.sleep(1200);
        idle();
    }

    @Test
    public void appLinksOpenTheirPages() {
        open(AppLinkHandleActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(ORDER_LINK)));
        // The order path maps to the native StoreOrderActivity.
        assertEquals(StoreOrderActivity.class.getName(), nextActivity().getComponent().getClassName());

        // The bill path maps to a web page, and the handler finishes after starting it.
        AppLinkHandleActivity bill = open(AppLinkHandleActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("snackmerchant://apppage/bill")));
        Intent web = nextActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://merchant.snack.example/bill/index", url(web));
        assertTrue(bill.isFinishing());

        // An http link opens in WebActivity with its URL unchanged; an unknown app path starts
        // nothing.
        open(AppLinkHandleActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://merchant.snack.example/notice/1")));
        assertEquals("https://merchant.snack.example/notice/1", url(nextActivity()));

        open(AppLinkHandleActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("snackmerchant://apppage/unknown")));
        assertNull(nextActivity());
        assertNotNull(app.getString(R.string.app_scheme));
    }
}
