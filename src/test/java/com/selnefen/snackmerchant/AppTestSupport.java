/*
 * Before each test, one StandInServer held in a static field is started if needed and set as
 * proxy, the application is taken, and recorded scripts are emptied; after each test the app's
 * static activity list is cleared. Tests store a server-issued token with logIn(), open
 * activities, and wait for network answers with waitFor(), which alternates idling the main looper
 * with short sleeps. Page plays a web page's script: send() hands a JSON call to the bridge's
 * JavaScriptCore object, and answer() finds the reply among the scripts ShadowRecordingWebView
 * recorded.
 */
package com.selnefen.snackmerchant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.fxjsbridge.FXJSBridge;
import com.selnefen.snackmerchant.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Runs the app in Robolectric against the stand-in back end, as AppRun does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.ShadowRecordingWebView.class)
public abstract class AppTestSupport {

    /** Keeps every script the bridge evaluates, in order. */
    @Implements(WebView.class)
    public static class ShadowRecordingWebView extends ShadowWebView {
        /**
         * The list is static so tests can read scripts from every WebView, and the copy-on-write
         * list lets answer() iterate over a snapshot while scripts are still being added.
         */
        static final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    protected static StandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new StandInServer(0).start();
        }
        server.useAsProxy();
        app = RuntimeEnvironment.getApplication();
        // The list is emptied so answer() scans only this test's scripts.
        ShadowRecordingWebView.scripts.clear();
    }

    /** The app's activity list is static: a new test starts with none, as a new process does. */
    @After
    public void leave() throws Exception {
        // The private static field is read with get(null), so a renamed field makes every test
        // fail here with NoSuchFieldException.
        java.lang.reflect.Field field = com.selnefen.snackmerchant.util.Navigation.class.getDeclaredField("activities");
        field.setAccessible(true);
        ((List<?>) field.get(null)).clear();
    }

    protected void logIn() {
        // The server issues the token for user merchant, and it is stored where the app reads its
        // login token.
        SharedPreferencesUtil.setLoginToken(server.issueToken("merchant"));
    }

    protected static void idle() {
        // This runs only the work already queued on the main looper and never waits for background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers come on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 15000, condition);
    }

    /**
     * Each round idles, tests the condition, fails with the message once the deadline has passed,
     * and otherwise sleeps 20 ms; the default 15000 ms allows at most about 750 rounds.
     */
    protected static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected Intent waitForActivity(Class<?> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent next;
            // Each round drains the queue, so starts of other activities are taken and dropped,
            // and intents with no component are skipped.
            while ((next = nextActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        // found[0] is never null here, because waitFor fails the test when time runs out.
        return found[0];
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent, Class<? extends Activity> expected) {
        // A null intent means the expected activity was never started, and the failure message
        // names that activity.
        assertNotNull("no start of " + expected.getSimpleName(), intent);
        return open(type, intent);
    }

    /** The first view under root of the type that matches. */
    protected static <T extends View> T findView(View root, Class<T> type, java.util.function.Predicate<T> match) {
        // The search is pre-order, so root is tested before its children and the outermost match
        // in child order wins; it returns null when nothing matches.
        if (type.isInstance(root) && match.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type, match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The system WebView inside an X5 WebView (X5's core isn't in the host). */
    protected static WebView systemWebView(View root) {
        return findView(root, WebView.class, view -> true);
    }

    /** A page in a WebView, calling the bridge as its JavaScript does. */
    protected static class Page {
        /**
         * The counter is shared by all pages, so call ids stay distinct across pages and tests.
         */
        private static int nextId = 1;
        public final WebView webView;

        public Page(View root) {
            webView = systemWebView(root);
            assertNotNull("no WebView", webView);
        }

        public String url() {
            return shadowOf(webView).getLastLoadedUrl();
        }

        public int send(String func, Object params) {
            int callId = nextId++;
            JSONObject call = new JSONObject();
            call.put("callFunc", func);
            call.put("callId", callId);
            // Null params become an empty object, so send("requestLogin", null) with nextId 3
            // passes callId 3 and callParams {}.
            call.put("callParams", params == null ? new JSONObject() : params);
            // The object the app registered under the name JavaScriptCore is fetched from the
            // shadow and called directly, as the page's script would.
            FXJSBridge.JavaScriptCore core = (FXJSBridge.JavaScriptCore) shadowOf(webView).getJavascriptInterface("JavaScriptCore");
            core.JsCallAndroidHandler(call.toJSONString());
            // Only main-thread work posted by the call runs here, and answers that need the
            // network are left to await().
            idle();
            return callId;
        }

        /** The result that JsCallAndroidBack gives the page for this call, or null if none yet. */
        public static JSONObject answer(int callId) {
            // Scripts are scanned in order and the first reply for the id wins; getIntValue gives
            // 0 for a missing callId, which never matches because ids start at 1.
            for (String script : ShadowRecordingWebView.scripts) {
                String prefix = "JavaScriptCore.JsCallAndroidBack(";
                if (!script.startsWith(prefix)) continue;
                // The code strips the prefix and the closing parenthesis, and the argument is a
                // JSON string literal, so JSON.parse unquotes JsCallAndroidBack("{\"callId\":3}")
                // to the text {"callId":3}, which is then parsed again.
                String arg = (String) JSON.parse(script.substring(prefix.length(), script.length() - 1));
                JSONObject body = JSONObject.parseObject(arg);
                // A reply without a result also returns null, so await() keeps waiting.
                if (body.getIntValue("callId") == callId) return body.getJSONObject("result");
            }
            return null;
        }

        public JSONObject await(int callId) {
            waitFor("answer to call " + callId, () -> answer(callId) != null);
            return answer(callId);
        }

        public JSONObject call(String func, Object params) {
            return await(send(func, params));
        }

        public static List<String> scripts() {
            return ShadowRecordingWebView.scripts;
        }
    }

    protected static String url(Intent intent) {
        return new com.selnefen.snackmerchant.util.Navigation.Result(intent).getString("url");
    }

    /** The title and message of the app's own alert (views.Dialog, a PopupWindow) last shown. */
    protected String alertText() {
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The method returns null unless the app's latest popup is a views.Dialog that is still
        // showing.
        if (!(popup instanceof com.selnefen.snackmerchant.views.Dialog) || !popup.isShowing()) return null;
        View view = popup.getContentView();
        return ((android.widget.TextView) view.findViewById(R.id.tv_title)).getText() + ": "
                + ((android.widget.TextView) view.findViewById(R.id.tv_message)).getText();
    }

    protected com.selnefen.snackmerchant.activity.WebActivity web;

    /** A page opened in WebActivity, as openURL and the links open it. */
    protected Page openPage(String url) {
        // The app's own Navigation.Request builds the intent, so the url extra is packed the way
        // the app packs it.
        Intent intent = new com.selnefen.snackmerchant.util.Navigation.Request(app, com.selnefen.snackmerchant.activity.WebActivity.class)
                .putSerializable("url", url).getIntent();
        web = open(com.selnefen.snackmerchant.activity.WebActivity.class, intent);
        return new Page(web.getWindow().getDecorView());
    }

    /** A page whose user has granted the storage and camera permissions (PermissionsManage). */
    protected Page pageWithStorage() {
        shadowOf(app).grantPermissions(com.selnefen.snackmerchant.util.PermissionsManage.PERMISSIONS);
        return openPage("http://merchant.snack.example/workplace/index");
    }

    /** A file at path under the app's data folder, where the bridge's own file paths point. */
    protected java.io.File dataFile(String path, byte[] content) throws Exception {
        java.io.File file = new java.io.File(app.getDataDir(), path);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), content);
        return file;
    }

    protected static byte[] pngBytes() throws Exception {
        return pngBytes(8, 8);
    }

    /** A PNG with a busy pattern, so that its JPEG size depends on the quality. */
    protected static byte[] pngBytes(int width, int height) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Because of precedence each pixel is (x*7) ^ (y*13*257) ^ (x*y), and multiplying by 257
        // copies a low byte into the next one; at x=1, y=1 this is 7 ^ 3341 ^ 1 = 3339, which
        // gives green 13 and blue 11.
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, (x * 7) ^ (y * 13) * 257 ^ (x * y));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The texts that show under a view (HUDs and sheets are views over the activity). */
    protected static List<String> shownTexts(View root) {
        List<String> texts = new java.util.ArrayList<>();
        // Unlike AppRun's texts(), empty texts are kept and nothing is shortened or unwrapped.
        if (root instanceof android.widget.TextView && root.isShown()) {
            texts.add(((android.widget.TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        // Keys and values alternate, so json("a", 1, "b", "x") gives {a:1, b:"x"}; a non-String
        // key throws ClassCastException and an odd count runs past the array.
        for (int i = 0; i < pairs.length; i += 2) json.put((String) pairs[i], pairs[i + 1]);
        return json;
    }
}
