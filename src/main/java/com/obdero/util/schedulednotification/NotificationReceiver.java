/*
 * Posts the notification for a scheduled note when its broadcast arrives, using the id and
 * "title|content" text that NotificationMgr packed into the intent.
 */
package com.obdero.util.schedulednotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Shows a note scheduled by NotificationMgr when its alarm fires. */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra(NotificationMgr.EXTRA_ID);
        String info = intent.getStringExtra(NotificationMgr.EXTRA_INFO);
        // The text is split at the first bar only: "Energy|Full again" gives bar 6, title "Energy"
        // and text "Full again", and any later bars stay in the text.
        int bar = info.indexOf('|');
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent open = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, NotificationMgr.CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(info.substring(0, bar))
                .setContentText(info.substring(bar + 1))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        // Posting under the id's hash means a repeating record replaces its earlier note instead
        // of stacking a new one beside it.
        context.getSystemService(NotificationManager.class).notify(id.hashCode(), notification);
    }
}
