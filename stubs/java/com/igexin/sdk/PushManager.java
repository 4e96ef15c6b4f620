// Stand-in for the Getui push SDK (not served). The push server cannot be had: initialize makes a
// client id and hands it, and later messages, to the app's GTIntentService (found through the
// manifest under GTIntentService.ACTION) as the SDK's own service would.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private static final String PREFS = "getui_stand_in";
    private static final String CLIENT_ID_KEY = "clientid";

    private IUserLoggerInterface logger;
    private String clientId;

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Registers this device: the client id is kept across starts and handed to the app's
     * GTIntentService.
     */
    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(CLIENT_ID_KEY, null);
        if (id == null) {
            // The id is made on the device, while with Getui the push server assigns it.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(CLIENT_ID_KEY, id).apply();
        }
        clientId = id;
        log("initialize: clientid = " + id);
        GTIntentService.deliver(context, new Intent().putExtra(GTIntentService.EXTRA_TYPE, GTIntentService.TYPE_CLIENT_ID)
                .putExtra(GTIntentService.EXTRA_CLIENT_ID, id));
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    /** Null until initialize has registered the device. */
    public String getClientid(Context context) {
        return clientId;
    }

    public boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void openNotification(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }
}
