// Stand-in for the Getui push SDK (not served). The push server cannot be had: initialize makes a
// client id and hands it, and later messages, to the app's GTIntentService (found through the
// manifest under GTIntentService.ACTION) as the SDK's own service would.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;

public abstract class GTIntentService extends Service {
    public static final String ACTION = "com.igexin.sdk.action.service.message";
    static final String EXTRA_TYPE = "gt_type";
    static final String EXTRA_CLIENT_ID = "gt_clientid";
    static final String EXTRA_MESSAGE_ID = "gt_messageid";
    static final String EXTRA_PAYLOAD = "gt_payload";
    static final String TYPE_CLIENT_ID = "clientid";
    static final String TYPE_TRANSMIT = "transmit";
    static final String TYPE_NOTIFICATION_CLICKED = "clicked";

    /** What the push server sends: a pass-through message with its payload. */
    public static void transmit(Context context, String messageId, String payload) {
        deliver(context, new Intent().putExtra(EXTRA_TYPE, TYPE_TRANSMIT).putExtra(EXTRA_MESSAGE_ID, messageId)
                .putExtra(EXTRA_PAYLOAD, payload));
    }

    /** What the SDK reports when the user taps a notification that the SDK showed. */
    public static void notificationClicked(Context context, String messageId, String payload) {
        deliver(context, new Intent().putExtra(EXTRA_TYPE, TYPE_NOTIFICATION_CLICKED).putExtra(EXTRA_MESSAGE_ID, messageId)
                .putExtra(EXTRA_PAYLOAD, payload));
    }

    /** Starts the app's service that the manifest registers under ACTION, if there is one. */
    static void deliver(Context context, Intent intent) {
        Intent query = new Intent(ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services.isEmpty()) {
            PushManager.getInstance().log("no GTIntentService registered under " + ACTION);
            return;
        }
        intent.setAction(ACTION).setClassName(context.getPackageName(), services.get(0).serviceInfo.name);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String type = intent == null ? null : intent.getStringExtra(EXTRA_TYPE);
        if (type == null) {
            return START_NOT_STICKY;
        }
        String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
        String payload = intent.getStringExtra(EXTRA_PAYLOAD);
        // Only client id, pass-through and click messages arrive here. This stub never calls the
        // pid, online-state, command-result or arrival callbacks, which the Getui SDK does.
        switch (type) {
            case TYPE_CLIENT_ID:
                onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
                break;
            case TYPE_TRANSMIT:
                onReceiveMessageData(this, new GTTransmitMessage(messageId, payload.getBytes(StandardCharsets.UTF_8)));
                break;
            case TYPE_NOTIFICATION_CLICKED:
                onNotificationMessageClicked(this, new GTNotificationMessage(messageId, payload));
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
