package com.welrobex.meeting.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

/**
 * Posts the IM notifications: meeting invites on their own ringing channel, and plain messages on
 * the channel named after the package (made by ImManager.openOfflinePush).
 */
public class NotificationHelper {
    public static final String meetingChannelId = "meeting_invite";
    public static final int defaultNotifyId = 1001;

    private static NotificationHelper instance;
    private final Context context;
    private final NotificationManager manager;

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context.getApplicationContext());
        }
        return instance;
    }

    private NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Makes the channel once; soundRes is a raw resource played by it, 0 for the default sound. */
    public void createChannel(String channelId, String name, int soundRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            if (soundRes != 0) {
                channel.setSound(soundUri(soundRes), new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            }
            manager.createNotificationChannel(channel);
        }
    }

    /** insistent repeats the sound until the notification is opened or cancelled, as a call rings. */
    public void showNotification(String channelId, String ticker, String title, String text, int notifyId,
                                 Intent intent, int soundRes, boolean insistent) {
        createChannel(channelId, title, soundRes);
        Notification.Builder builder = newBuilder(channelId, title, text, notifyId, intent).setTicker(ticker);
        if (soundRes != 0) {
            builder.setSound(soundUri(soundRes));
        }
        Notification notification = builder.build();
        if (insistent) {
            notification.flags |= Notification.FLAG_INSISTENT;
        }
        manager.notify(notifyId, notification);
    }

    /** intent may be null: the notification then opens nothing. */
    public void notifySimple(String title, String text, int notifyId, Intent intent) {
        String channelId = context.getPackageName();
        createChannel(channelId, title, 0);
        manager.notify(notifyId, newBuilder(channelId, title, text, notifyId, intent).build());
    }

    public void cancelNotification(int notifyId) {
        manager.cancel(notifyId);
    }

    private Notification.Builder newBuilder(String channelId, String title, String text, int notifyId, Intent intent) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder;
    }

    private Uri soundUri(int soundRes) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + soundRes);
    }
}
