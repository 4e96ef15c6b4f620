package com.selnefen.snackmerchant.fxjsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.selnefen.snackmerchant.AppTestSupport;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.activity.CameraActivity;
import com.selnefen.snackmerchant.activity.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class BridgeMediaTest extends AppTestSupport {

    private File file(String name, byte[] content) throws Exception {
        return dataFile("picked/" + name, content);
    }

    /**
     * Gives a content Uri under the app's FileProvider authority, as a system picker would return
     * one.
     */
    private Uri contentUri(File file) {
        return FileProvider.getUriForFile(app, "com.selnefen.snackmerchant.fileProvider", file);
    }

    /**
     * Waits until the page's call has started an activity for result, then takes that request off
     * the queue so the next call sees only its own.
     */
    private ShadowActivity.IntentForResult asked() {
        waitFor("request", () -> shadowOf(web).peekNextStartedActivityForResult() != null);
        return shadowOf(web).getNextStartedActivityForResult();
    }

    @Test
    public void chooseFileThroughTheSystemPicker() throws Exception {
        Page page = pageWithStorage();
        // fileType becomes the MIME type of the picker intent.
        int call = page.send("chooseFile", json("fileType", new String[]{"application/pdf"}));
        ShadowActivity.IntentForResult request = asked();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("application/pdf", request.intent.getType());
        shadowOf(web).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(contentUri(file("menu.pdf", new byte[]{1, 2, 3}))));
        JSONObject info = page.await(call).getJSONObject("data");
        assertEquals("menu.pdf", info.getString("name"));
        // size is the picked file's byte count, which is 3 here.
        assertEquals(3, info.getIntValue("size"));
        // The answer gives a bridge path, not the content Uri.
        assertTrue(info.getString("path").startsWith("https://FXJSBridge/"));

        call = page.send("chooseFile", null);
        shadowOf(web).receiveResult(asked().intent, Activity.RESULT_CANCELED, null);
        assertEquals("用户取消", page.await(call).getString("message"));
    }

    @Test
    public void chooseImageAndMediaThroughTheSystemPicker() throws Exception {
        Page page = pageWithStorage();
        // count 2 turns on multiple selection in the ACTION_PICK intent.
        int call = page.send("chooseImage", json("count", 2, "enableCamera", false));
        ShadowActivity.IntentForResult request = asked();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Several picks come back as ClipData with one item per image, and the answer lists one
        // source for each.
        ClipData clip = ClipData.newRawUri("picked", contentUri(file("a.png", pngBytes())));
        clip.addItem(new ClipData.Item(contentUri(file("b.png", pngBytes()))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(web).receiveResult(request.intent, Activity.RESULT_OK, picked);
        assertEquals(2, page.await(call).getJSONObject("data").getJSONArray("picSrc").size());

        call = page.send("chooseMedia", json("mediaType", new String[]{"video"}));
        request = asked();
        assertEquals("video/*", request.intent.getType());
        // Only the returned name is checked, so the file holds just four bytes.
        shadowOf(web).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(contentUri(file("clip.mp4", new byte[]{0, 0, 0, 24}))));
        JSONObject video = page.await(call).getJSONArray("data").getJSONObject(0);
        assertEquals("clip.mp4", video.getString("name"));

        call = page.send("chooseMedia", json("mediaType", new String[]{"mix"}));
        shadowOf(web).receiveResult(asked().intent, Activity.RESULT_CANCELED, null);
        assertEquals("用户取消", page.await(call).getString("message"));
    }

    @Test
    public void takeMediaWithTheCameraAppOrCameraActivity() throws Exception {
        Page page = pageWithStorage();
        int call = page.send("takeMedia", null);
        ShadowActivity.IntentForResult request = asked();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The camera app answers with a small Bitmap in the data extra, and the bridge answers
        // with a .jpg file name.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(web).receiveResult(request.intent, Activity.RESULT_OK, photo);
        assertTrue(page.await(call).getJSONObject("data").getString("name").endsWith(".jpg"));

        // the front lens: CameraActivity hands back the saved photo's path
        call = page.send("takeMedia", json("camera", "front"));
        request = asked();
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
        // The camera value front reaches CameraActivity as LensFacing 0.
        assertEquals(0, new com.selnefen.snackmerchant.util.Navigation.Result(request.intent).getInteger("LensFacing", -1).intValue());
        File saved = file("front.jpg", pngBytes());
        // CameraActivity returns the saved file as the result's data, as a plain file path.
        shadowOf(web).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(saved.getAbsolutePath())));
        assertEquals("front.jpg", page.await(call).getJSONObject("data").getString("name"));

        // An ocrType request also opens CameraActivity, with PhotoContentKey set; for idCardNormal
        // the value is 1.
        call = page.send("takeMedia", json("ocrType", "idCardNormal"));
        request = asked();
        assertEquals(1, new com.selnefen.snackmerchant.util.Navigation.Result(request.intent).getInteger("PhotoContentKey", -1).intValue());
        shadowOf(web).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("用户取消", page.await(call).getString("message"));
    }

    /**
     * Native graphics mode makes bitmap encoding and decoding real, so the output's size and width
     * can be measured.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compressImageToTargetSize() throws Exception {
        Page page = pageWithStorage();
        // An 800 by 600 image is compressed to width 400 and at most 30 KB; compressedSize is in
        // kilobytes, so it is checked as 30 * 1024 bytes.
        file("big.png", pngBytes(800, 600));
        JSONObject compressed = page.call("compressImage", json("src", "https://FXJSBridge/picked/big.png", "compressedWidth", 400, "compressedSize", 30));
        assertTrue(compressed.getBooleanValue("success"));
        JSONObject info = compressed.getJSONObject("data");
        assertEquals("big.png", info.getString("name"));
        // The answer path maps back to the data folder once the bridge prefix is cut off.
        File result = new File(app.getDataDir(), info.getString("path").substring("https://FXJSBridge".length()));
        assertTrue(result.length() <= 30 * 1024);
        assertEquals(400, android.graphics.BitmapFactory.decodeFile(result.getPath()).getWidth());
        // An empty argument object answers the empty-path message.
        assertEquals("图片路径不能为空", page.call("compressImage", json()).getString("message"));
    }

    @Test
    public void saveImages() throws Exception {
        Page page = pageWithStorage();
        // The server serves dish.png under /files/, the address that saveImageToPhoto downloads
        // from.
        server.putFile("dish.png", pngBytes());
        assertEquals("保存成功", page.call("saveImageToPhoto", json("url", "http://merchant.snack.example/files/dish.png")).getString("message"));
        String base64 = Base64.encodeToString(pngBytes(), Base64.NO_WRAP);
        // saveMediaToPhoto takes Base64 image bytes and puts its message in data rather than in
        // message.
        assertEquals("保存成功", page.call("saveMediaToPhoto", json("image", base64)).getString("data"));
        // Each of the two saves inserts one row through the content resolver.
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
        // A missing file answers the download failure with its HTTP status, 404.
        assertEquals("下载失败: 404", page.call("saveImageToPhoto", json("url", "http://merchant.snack.example/files/none.png")).getString("message"));
    }

    @Test
    public void previewImagesPageByPage() {
        Page page = pageWithStorage();
        // current is zero-based: 1 opens the second of three images, shown as 2 / 3.
        JSONObject answer = page.call("previewImage", json("urls", new String[]{"http://merchant.snack.example/files/1.png",
                "http://merchant.snack.example/files/2.png", "http://merchant.snack.example/files/3.png"}, "current", 1));
        assertTrue(answer.getBooleanValue("success"));
        PopupWindow viewer = shadowOf(app).getLatestPopupWindow();
        TextView position = viewer.getContentView().findViewById(R.id.tv_position);
        assertEquals("2 / 3", position.getText().toString());
        // Next moves to 3 / 3. Two clicks on previous return to 1 / 3, where previous is disabled.
        viewer.getContentView().findViewById(R.id.btn_next).performClick();
        assertEquals("3 / 3", position.getText().toString());
        viewer.getContentView().findViewById(R.id.btn_previous).performClick();
        viewer.getContentView().findViewById(R.id.btn_previous).performClick();
        assertEquals("1 / 3", position.getText().toString());
        assertFalse(viewer.getContentView().findViewById(R.id.btn_previous).isEnabled());

        // a long press opens the save sheet and is consumed, so no tap follows it on release
        android.view.View image = findView(viewer.getContentView(), android.widget.ImageView.class, v -> v.getId() == R.id.MyZoomImageView && v.isShown());
        // performLongClick returns true only when the listener consumed the press.
        assertTrue(image.performLongClick());
        idle();
        assertTrue(shownTexts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("保存到相册"));
        assertEquals("urls不能为空", page.call("previewMedia", json()).getString("message"));
    }

    @Test
    public void playVideoPreparesThePlayer() {
        Page page = pageWithStorage();
        // playVideo answers success and starts VideoPlayerActivity, which the test opens from the
        // started intent to inspect its player.
        assertTrue(page.call("playVideo", json("url", "http://merchant.snack.example/files/intro.mp4")).getBooleanValue("success"));
        Intent intent = nextActivity();
        VideoPlayerActivity player = open(VideoPlayerActivity.class, intent);
        Player exo = ((StyledPlayerView) player.findViewById(R.id.video_view)).getPlayer();
        assertEquals("http://merchant.snack.example/files/intro.mp4", exo.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(exo.getPlayWhenReady());
        // Any state other than idle shows that the player was prepared with the item.
        assertFalse(exo.getPlaybackState() == Player.STATE_IDLE);
        assertEquals("视频地址不能为空", page.call("playVideo", json()).getString("message"));
    }
}
