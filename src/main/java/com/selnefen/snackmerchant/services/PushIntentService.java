/*
 * Handles callbacks from the push SDK service. The client id is uploaded as the push token, each
 * pass-through message has its JSON payload spoken aloud through TextToSpeech and posted as an
 * order notification, and a clicked notification opens AppLinkHandleActivity with the payload's
 * url. Both message handlers record ids in handleMessages and skip ids already seen. When no
 * suitable activity is on top, the url is kept in the static notiPayloadUrl so continueNotiPayload
 * can open it later. The speech engine is created in onCreate and shut down in onDestroy.
 */
package com.selnefen.snackmerchant.services;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.MainTabBarActivity;
import com.selnefen.snackmerchant.activity.AppLinkHandleActivity;
import com.selnefen.snackmerchant.activity.WebActivity;
import com.selnefen.snackmerchant.helper.NotificationHelper;
import com.selnefen.snackmerchant.util.DataRequest;
import com.selnefen.snackmerchant.util.Navigation;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PushIntentService extends GTIntentService {
    /**
     * Shared by both message handlers. An id is added only after its handler finishes, so a
     * message whose handling throws is not recorded and can be processed again.
     */
    private final List<String> handleMessages = new ArrayList<>();
    private TextToSpeech tts;

    @Override
    public void onCreate() {
        super.onCreate();
        tts = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                int result = tts.setLanguage(Locale.CHINA);
                // A failed language setup only shows a toast; the engine stays assigned and
                // speak() still calls it.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Toast.makeText(this, "Language not supported", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.d("intentSer", "onReceiveClientId -> clientId = " + clientid);
        // The client id is sent to the server through DataRequest as this device's push token.
        new DataRequest().upLoadPushToken(clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // 跳过已处理过的消息
        String messageId = msg.getMessageId();
        if (handleMessages.contains(messageId)) {
            return;
        }
        byte[] payload = msg.getPayload();
        // The bytes are decoded with the platform default charset. The payload is read as JSON
        // with the keys message, url and title.
        JSONObject payloadJson = JSONObject.parseObject(new String(payload));
        Log.d("intentSer", "onReceiveMessageData payload = " + payloadJson);
        String message = payloadJson.getString("message");
        String url = payloadJson.getString("url");
        speak(message);
        NotificationHelper.showNotification(context, NotificationHelper.ChannelType.ORDER, payloadJson.getString("title"), message, Uri.parse(url));
        // Recorded after speaking and notifying, so a repeated delivery of the same id returns
        // early at the check above.
        handleMessages.add(messageId);
    }

    // 停止正在进行的语音播报，再播报新消息
    private void speak(String text) {
        if (tts != null) {
            tts.stop();
            // QUEUE_FLUSH drops anything still queued, so only the newest order message is heard.
            // The utterance id "order" is fixed.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "order");
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Log.d("intentSer", "onNotificationMessageArrived: " + msg.getPayload());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        String messageId = msg.getMessageId();
        if (handleMessages.contains(messageId)) {
            return;
        }
        Log.d("intentSer", "onNotificationMessageClicked: " + msg.getPayload());

        // The clicked payload is a JSON string, and only its url key is used.
        JSONObject payload = JSONObject.parseObject(msg.getPayload());
        startAppLinkHandleActivity(payload.getString("url"));
        handleMessages.add(messageId);
    }

    /**
     * Holds a url waiting for a suitable activity. It is set to null after a successful launch and
     * keeps its value while launches are deferred.
     */
    private static String notiPayloadUrl = "";

    /**
     * Retries the pending url. Nothing happens if it is empty or null, and it stays stored if the
     * top activity is still not eligible.
     */
    public static void continueNotiPayload() {
        startAppLinkHandleActivity(notiPayloadUrl);
    }

    public static void saveNotiPayloadUrl(String payloadUrl) {
        // Empty input is ignored, so a pending url is never cleared through this method.
        if (TextUtils.isEmpty(payloadUrl)) {
            return;
        }
        PushIntentService.notiPayloadUrl = payloadUrl;
    }

    private static void startAppLinkHandleActivity(String payloadUrl) {
        if (TextUtils.isEmpty(payloadUrl)) {
            return;
        }
        Activity lastActivity = Navigation.getLastActivity();
        // The launch runs only over WebActivity or MainTabBarActivity as tracked by Navigation.
        // Any other top activity makes the url wait for continueNotiPayload.
        if (lastActivity instanceof WebActivity || lastActivity instanceof MainTabBarActivity) {
            Navigation.Request request = new Navigation.Request(lastActivity, AppLinkHandleActivity.class)
                    .putSerializable(AppLinkHandleActivity.DATA_KEY, payloadUrl)
                    .noAnimation();
            // The url goes both as a serializable extra and as intent data. A parse failure is
            // only logged, and the extra still carries the string.
            try {
                Uri uri = Uri.parse(payloadUrl);
                if (uri != null) {
                    request.setIntentData(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            request.push();
            // Clearing after push keeps continueNotiPayload from opening the same url again.
            notiPayloadUrl = null;
        } else {
            notiPayloadUrl = payloadUrl;
        }
    }
}
