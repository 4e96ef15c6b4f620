/*
 * Robolectric tests of the bridge's network and file methods, run against the server object's echo
 * and file endpoints. They cover request, uploadFile, downloadFile (inside the app or through
 * DownloadService), previewFile and openDocument. The echo answer comes back nested under
 * data.data and reports the query, fields, files and body it received, which is how the tests
 * check what the bridge sent. Progress is checked through the scripts the bridge injects into the
 * page. The last test denies the permissions a download asks for.
 */
package com.selnefen.snackmerchant.fxjsbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.AppTestSupport;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.services.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class BridgeNetworkTest extends AppTestSupport {

    /**
     * The echo endpoint answers with a description of the request it received.
     */
    private static final String ECHO = "http://merchant.snack.example/echo";
    /**
     * A single CSV line used as the file body; its length is compared with the uploaded and
     * downloaded sizes.
     */
    private static final byte[] REPORT = "日报,1001,88.00\n".getBytes();

    /** A file in the app's data folder and its bridge path. */
    private String localFile(String name, byte[] content) throws Exception {
        // Writes the file under docs/ in the app data folder and returns its address under the
        // bridge host named by js_bridge_name.
        dataFile("docs/" + name, content);
        return "https://" + app.getString(R.string.js_bridge_name) + "/docs/" + name;
    }

    /**
     * True when any injected script is a JsCallAndroidScheduler call for this callId with fraction
     * 1.0, that is, progress reached the end. The quotes are escaped twice because the JSON sits
     * as a string inside the script.
     */
    private static boolean progressReached(int callId) {
        return Page.scripts().stream().anyMatch(s -> s.startsWith("JavaScriptCore.JsCallAndroidScheduler(")
                && s.contains("\\\"callId\\\":" + callId + ",") && s.contains("\\\"fraction\\\":1.0"));
    }

    @Test
    public void requestGetJsonAndForm() {
        Page page = pageWithStorage();
        // For GET, the data object is added to the query, so day appears beside the shop taken
        // from the URL.
        JSONObject get = page.call("request", json("url", ECHO + "?shop=1001", "method", "get", "data", json("day", "2026-12-12")));
        assertTrue(get.getBooleanValue("success"));
        JSONObject query = get.getJSONObject("data").getJSONObject("data").getJSONObject("query");
        assertEquals("1001", query.getString("shop"));
        assertEquals("2026-12-12", query.getString("day"));

        // A JSON content type sends data as a JSON body, which the echo returns verbatim.
        JSONObject post = page.call("request", json("url", ECHO, "method", "POST",
                "header", json("Content-Type", "application/json"), "data", json("name", "葱油拌面")));
        JSONObject echoed = post.getJSONObject("data").getJSONObject("data");
        assertEquals("{\"name\":\"葱油拌面\"}", echoed.getString("body"));

        // Without a content type, POST data goes out as a form, so the echo sees fields and a body
        // starting with name=.
        JSONObject form = page.call("request", json("url", ECHO, "method", "POST", "data", json("name", "小笼包")));
        echoed = form.getJSONObject("data").getJSONObject("data");
        assertEquals("小笼包", echoed.getJSONObject("fields").getString("name"));
        assertTrue(echoed.getString("body").startsWith("name="));

        // A 404 answers success false with the status in code.
        JSONObject missing = page.call("request", json("url", "http://merchant.snack.example/nothing", "method", "GET"));
        assertFalse(missing.getBooleanValue("success"));
        assertEquals(404, missing.getIntValue("code"));
        // A missing url answers the empty-address message.
        assertEquals("请求地址不能为空", page.call("request", json("method", "GET")).getString("message"));
    }

    @Test
    public void uploadFileMultipartWithProgressAndBase64() throws Exception {
        Page page = pageWithStorage();
        String report = localFile("report.csv", REPORT);
        // In this multipart upload, the file goes in the part named file and formData in fields,
        // while onUploadProgress asks for progress scripts.
        int call = page.send("uploadFile", json("url", ECHO + "/upload", "name", "file", "filePath", report,
                "formData", json("shop", "1001"), "onUploadProgress", true));
        JSONObject answer = page.await(call);
        JSONObject echoed = answer.getJSONObject("data").getJSONObject("data");
        // The echo reports each file part's byte count.
        assertEquals(REPORT.length, echoed.getJSONObject("files").getIntValue("file"));
        assertEquals("1001", echoed.getJSONObject("fields").getString("shop"));
        assertTrue(progressReached(call));

        String photo = localFile("logo.png", pngBytes());
        // inputType base64 sends the file as a Base64 text field named avatar rather than as a
        // file part.
        JSONObject base64 = page.call("uploadFile", json("url", ECHO + "/avatar", "name", "avatar", "filePath", photo, "inputType", "base64"));
        assertFalse(base64.getJSONObject("data").getJSONObject("data").getJSONObject("fields").getString("avatar").isEmpty());

        // A path with no file behind it answers the file-missing message.
        assertEquals("文件不存在", page.call("uploadFile", json("url", ECHO, "name", "file", "filePath", report + ".gone")).getString("message"));
        // a plain-text answer to a successful upload is still a success
        server.putFile("receipt.txt", "已收到".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The files endpoint returns the text as it is, so data is the raw string.
        JSONObject text = page.call("uploadFile", json("url", "http://merchant.snack.example/files/receipt.txt", "name", "file", "filePath", report));
        assertTrue(text.getBooleanValue("success"));
        assertEquals("已收到", text.getString("data"));
    }

    @Test
    public void downloadFileToTheAppWithProgressThenOpenIt() throws Exception {
        server.putFile("daily.csv", REPORT);
        Page page = pageWithStorage();
        // The download is saved in the public Downloads folder under the app's subfolder, and
        // tempFilePath ends with the file name.
        int call = page.send("downloadFile", json("url", "http://merchant.snack.example/files/daily.csv", "fileName", "daily.csv", "onDownloadProgress", true));
        JSONObject answer = page.await(call);
        assertTrue(answer.getJSONObject("data").getString("tempFilePath").endsWith("/daily.csv"));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "嵊州小吃/daily.csv");
        assertArrayEquals(REPORT, Files.readAllBytes(saved.toPath()));
        // At least one progress script was injected for this call id.
        assertTrue(Page.scripts().stream().anyMatch(s -> s.startsWith("JavaScriptCore.JsCallAndroidScheduler(") && s.contains("\\\"callId\\\":" + call + ",")));

        // the file menu: 打开
        assertTrue(shownTexts(web.getWindow().getDecorView()).contains("打开"));
        // Tapping 打开 opens the file with ACTION_VIEW through the app's FileProvider.
        findView(web.getWindow().getDecorView(), TextView.class, view -> "打开".contentEquals(view.getText())).performClick();
        Intent open = nextActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.selnefen.snackmerchant.fileProvider", open.getData().getAuthority());

        // A url that is not HTTP answers the url-error message.
        assertEquals("url 错误", page.call("downloadFile", json("url", "ftp://x/y")).getString("message"));
    }

    @Test
    public void systemDownloadRunsTheServiceWithItsNotification() throws Exception {
        server.putFile("menu.pdf", REPORT);
        Page page = pageWithStorage();
        // useSystem hands the download to DownloadService. The call succeeds at once, and the
        // target path travels in the targetFile extra.
        JSONObject answer = page.call("downloadFile", json("url", "http://merchant.snack.example/files/menu.pdf", "useSystem", true));
        assertTrue(answer.getBooleanValue("success"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        File target = new File(start.getStringExtra("targetFile"));

        // Robolectric does not run started services, so the test builds the service from the same
        // intent and starts it.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("opened", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertArrayEquals(REPORT, Files.readAllBytes(target.toPath()));
        Intent open = nextActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("menu.pdf", open.getData().getLastPathSegment());
        // After a good download the service opens the file and leaves no notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void failedSystemDownloadSaysSoAndLeavesNoFile() throws Exception {
        Page page = pageWithStorage();
        // gone.pdf is not on the server, so this download fails.
        page.call("downloadFile", json("url", "http://merchant.snack.example/files/gone.pdf", "useSystem", true));
        Intent start = shadowOf(app).getNextStartedService();
        File target = new File(start.getStringExtra("targetFile"));
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
        // a restart of the sticky service brings no intent
        service.onStartCommand(null, 0, 1);
        // UpdateService is given a null intent as well, and the call must return without error.
        new com.selnefen.snackmerchant.services.UpdateService().onStartCommand(null, 0, 1);

        // The real start follows, with start id 2.
        service.onStartCommand(start, 0, 2);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure leaves exactly one notification saying the download failed, and no file
        // remains at the target.
        waitFor("failure notice", () -> shadowOf(notifications).size() == 1
                && "下载失败".equals(shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText()));
        assertFalse(target.exists());
    }

    @Test
    public void previewFileAndOpenDocument() throws Exception {
        server.putFile("notice.pdf", REPORT);
        Page page = pageWithStorage();
        // previewFile downloads the file and opens it with ACTION_VIEW under its own file name.
        assertTrue(page.call("previewFile", json("url", "http://merchant.snack.example/files/notice.pdf")).getBooleanValue("success"));
        Intent open = nextActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("notice.pdf", open.getData().getLastPathSegment());
        // A missing file answers with the HTTP reason phrase, Not Found.
        assertEquals("Not Found", page.call("previewFile", json("url", "http://merchant.snack.example/files/none.pdf")).getString("message"));

        // openDocument accepts a bridge path, while a plain storage path answers the path-error
        // message.
        assertTrue(page.call("openDocument", json("path", localFile("menu.pdf", REPORT))).getBooleanValue("success"));
        assertEquals("menu.pdf", nextActivity().getData().getLastPathSegment());
        assertEquals("文件路径错误", page.call("openDocument", json("path", "/sdcard/x.pdf")).getString("message"));
    }

    @Test
    public void neverAskAgainIsAFailure() {
        Page page = openPage("http://merchant.snack.example/workplace/index");
        // The page is opened with openPage rather than pageWithStorage, so downloadFile asks for
        // permissions first.
        int call = page.send("downloadFile", json("url", "http://merchant.snack.example/files/daily.csv"));
        String[] asked = shadowOf(web).getLastRequestedPermission().requestedPermissions;
        // Every requested permission is denied, one result per entry.
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        web.onRequestPermissionsResult(shadowOf(web).getLastRequestedPermission().requestCode, asked, denied);
        // The denial shows a dialog, and after it is dismissed the call answers the no-permission
        // message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.dismiss();
        assertEquals("没有权限", page.await(call).getString("message"));
    }
}
