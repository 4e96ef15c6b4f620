/*
 * Posts a system notification with a title, text, the default sound and an optional tap target.
 * Callers chain the setters and then call show, or use the static showNotification helpers, which
 * do both in one step. show registers the chosen channel on every call before posting. Every
 * notification uses the same id, so a new one replaces one that is still on screen.
 */
package com.selnefen.snackmerchant.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.activity.AppLinkHandleActivity;

public class NotificationHelper {

    /**
     * Fixed id passed to notify. Reusing it updates a notification from this helper that is still
     * shown instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    private final Context context;
    private String title;
    private String message;
    /**
     * Used when setChannelType is never called.
     */
    private ChannelType channelType = ChannelType.DEFAULT;
    private Uri uri;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public NotificationHelper setChannelType(ChannelType channelType) {
        this.channelType = channelType;
        return this;
    }

    public NotificationHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationHelper setMessage(String message) {
        this.message = message;
        return this;
    }

    public NotificationHelper setDataUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    /**
     * The channel is created on every call. Creating one whose id already exists keeps that
     * channel's existing settings, so only the first call for each type defines it.
     */
    public void show() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //注册通道
        NotificationChannel notificationChannel =
                new NotificationChannel(channelType.id,
                        channelType.name, NotificationManager.IMPORTANCE_HIGH);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);

            // The builder gets the default notification sound, but on channel-based Android
            // versions the channel's settings decide what plays.
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelType.id)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSound(soundUri)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(false)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // Without a uri the notification has no tap action; tapping it does nothing.
            if (uri != null) {
                //点击通知后的跳转
                Intent intent = new Intent(context, AppLinkHandleActivity.class);
                intent.setData(uri);
                // The URI reaches AppLinkHandleActivity as the intent's data. Every notification
                // uses request code 0, and FLAG_UPDATE_CURRENT refreshes a matching existing
                // PendingIntent rather than keeping its old contents.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(contentIntent);
            }

            // 发送通知
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Posts with no tap target.
     */
    public static void showNotification(Context context, ChannelType channelType, String title, String message) {
        showNotification(context, channelType, title, message, null);
    }

    public static void showNotification(Context context, ChannelType channelType, String title, String message, Uri uri) {
        new NotificationHelper(context)
                .setChannelType(channelType)
                .setTitle(title)
                .setMessage(message)
                .setDataUri(uri)
                .show();
    }

    /**
     * Channels the app posts to. name is what the user sees in system settings, and id is the key
     * that the channel and the builder share.
     */
    public enum ChannelType {
        ORDER("订单消息", "order"),
        DEFAULT("Default", "default");

        private final String name;
        private final String id;

        ChannelType(String name, String id) {
            this.name = name;
            this.id = id;
        }
    }
}
