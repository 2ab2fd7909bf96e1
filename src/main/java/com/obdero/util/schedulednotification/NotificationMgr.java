package com.obdero.util.schedulednotification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Local notifications scheduled with AlarmManager. Each record is remembered in SharedPreferences
 * under its id, so that delAll() still finds it after the game restarts.
 */
public class NotificationMgr {
    static final String CHANNEL_ID = "scheduled_notes";
    static final String EXTRA_ID = "id";
    static final String EXTRA_INFO = "info";
    private static final String PREFS = "scheduled_notifications";

    /**
     * Set only by init(), which must run before any other method here.
     */
    private static Context sContext;

    public static void init(Context context) {
        // The application context is kept so that this static field never holds on to an activity.
        sContext = context.getApplicationContext();
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notifications",
                NotificationManager.IMPORTANCE_DEFAULT);
        sContext.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    /** info is "title|content"; the note fires delaySecond from now, then every intervalSecond when above 0. */
    public static void addRecord(String id, int delaySecond, int intervalSecond, String info) {
        prefs().edit().putString(id, info).apply();
        AlarmManager alarmManager = sContext.getSystemService(AlarmManager.class);
        // The 1000L keeps the product in long: 3,000,000 seconds gives 3,000,000,000 ms, past
        // int's maximum.
        long triggerAt = System.currentTimeMillis() + delaySecond * 1000L;
        PendingIntent pendingIntent = pendingIntent(id, info);
        if (intervalSecond > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, intervalSecond * 1000L, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    public static void delAll() {
        AlarmManager alarmManager = sContext.getSystemService(AlarmManager.class);
        SharedPreferences prefs = prefs();
        for (String id : prefs.getAll().keySet()) {
            // cancel() matches intents without comparing extras, so the id in the data decides
            // which alarm goes.
            alarmManager.cancel(pendingIntent(id, prefs.getString(id, "")));
        }
        prefs.edit().clear().apply();
        // Also removes this app's notes already shown, not only the pending alarms.
        sContext.getSystemService(NotificationManager.class).cancelAll();
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One per id: the id is the intent's data, so a new record under the same id replaces the old. */
    private static PendingIntent pendingIntent(String id, String info) {
        Intent intent = new Intent(sContext, NotificationReceiver.class)
                .setData(Uri.fromParts("note", id, null))
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_INFO, info);
        // Every note uses request code 0, so only the data URI keeps ids apart;
        // FLAG_UPDATE_CURRENT puts the newest info into an existing one.
        return PendingIntent.getBroadcast(sContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
