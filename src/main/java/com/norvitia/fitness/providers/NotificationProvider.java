/*
 * Wraps a Context to post a single activity notification under a fixed id and replace its text on
 * each update. The constructor registers a low-importance channel on Android O and later. The
 * builder is created lazily once and then reused, so notify only swaps the big-text body.
 * cancelNotifications removes the notification by the same id.
 */
package com.norvitia.fitness.providers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norvitia.pedometerwalking.activities.MainActivity;
import com.norvitia.pedometerwalking.R;

public class NotificationProvider extends ContextWrapper {
    public static final int NOTIFICATION_UNIQUE_ID = 1;
    private static final String NOTIFICATIONS_ACTIVITY_CHANEL_ID = "com.norvitia.fitzeeewalk.activity_chanel_id";
    private NotificationManager manager;
    private NotificationCompat.Builder notification;

    public NotificationProvider(Context context) {
        super(context);
        createNotificationChanel();
    }

    public void createNotificationChanel() {
        // Notification channels exist only from API 26, so older versions skip this and
        // NotificationCompat ignores the builder's channel id there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        NotificationChannel notiChanel = new NotificationChannel(NOTIFICATIONS_ACTIVITY_CHANEL_ID,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW);

        getManager().createNotificationChannel(notiChanel);
    }

    public NotificationCompat.Builder getNotification(String textBody) {
        if (notification == null) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP makes a tap bring an existing MainActivity to the front
            // instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            notification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATIONS_ACTIVITY_CHANEL_ID)
                    .setContentTitle(getString(com.norvitia.pedometerwalking.R.string.application_name))
                    .setSmallIcon(com.norvitia.pedometerwalking.R.drawable.ic_directions_walk_white_24dp)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
        }

        // Runs on every call, so the first builder keeps its title, icon and intent while only the
        // expanded text changes.
        notification.setStyle(new NotificationCompat.BigTextStyle().bigText(textBody));
        return notification;
    }

    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return manager;
    }

    /**
     * Reusing NOTIFICATION_UNIQUE_ID makes each call update the same notification rather than add
     * another.
     */
    public void notify(String textBody){
        getManager().notify(NOTIFICATION_UNIQUE_ID, getNotification(textBody).build());
    }

    public void cancelNotifications() {
        getManager().cancel(NOTIFICATION_UNIQUE_ID);
    }
}
