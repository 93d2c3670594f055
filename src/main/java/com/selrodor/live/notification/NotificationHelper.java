/*
 * Posts a notification that opens a caller-supplied activity when tapped. showNotification first
 * calls createChannel to make sure the channel exists, then wraps the Intent in a PendingIntent.
 * It posts under one fixed id read from an integer resource, so each new call replaces the
 * notification already shown instead of adding another.
 */
package com.selrodor.live.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.selrodor.live.DrawableIds;
import com.selrodor.live.IntegerResources;
import com.selrodor.live.StringResources;

public class NotificationHelper {
    public static void showNotification(Context context,
                                        String title, String text,
                                        Intent intent) {
        final String channelId = createChannel(context);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent and
        // overwrite its extras with the newest intent's; FLAG_IMMUTABLE stops the receiving side
        // from changing it.
        final PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The same id every time means a second notification replaces the first one in the shade.
        final int id = context.getResources().getInteger(IntegerResources.cue_notification_id);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // setAutoCancel removes the notification once the user taps it.
        builder
                .setSmallIcon(DrawableIds.cue_notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendIntent)
                .setAutoCancel(true);

        final NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        nm.notify(id, builder.build());
    }

    public static String createChannel(Context context) {
        // Notification channels exist only from API 26; below that null is returned and the
        // builder's channel id has no effect.
        if (Build.VERSION.SDK_INT < 26) {
            return null;
        }

        final String id = context.getString(StringResources.cue_notifications_channel_id);
        final String name = context.getString(StringResources.cue_notifications_channel_name);
        final String description = context.getString(StringResources.cue_notifications_channel_description);
        // createNotificationChannel on an id that already exists does not make a duplicate, so
        // calling this before every notification only keeps the channel present.
        final NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(description);
        channel.enableVibration(true);
        final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
        return id;
    }
}
