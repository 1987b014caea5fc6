/*
 * Posts a notification with the given title and body that opens the given intent on tap, plays the
 * default notification sound and removes itself once tapped.
 */
package com.valbeno.resno.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.valbeno.resno.R;

public class NotificationBuilder {
    private PendingIntent notifyPendingIntent;
    private Context context;

    public NotificationBuilder(Context context) {
        this.context = context;
    }

    public void buildAndShowNotification(String title, String body, Intent intent) {
        // With request code 0 and FLAG_UPDATE_CURRENT, an earlier matching pending intent is
        // reused with the new extras.
        notifyPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "")
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(notifyPendingIntent)
                .setSound(uri)
                .setAutoCancel(true);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Uses the same fixed id 1 as the messaging service, so a notification from either one
        // replaces the previous one.
        notificationManagerCompat.notify(1, builder.build());
    }
}
