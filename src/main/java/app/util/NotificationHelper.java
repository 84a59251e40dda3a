package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norritec.act_logger.Activity_logger_tab;
import com.norritec.nmeatools.R;

// Oreo+ notification helper

/**
 * Helper class to manage notifications
 */

public class NotificationHelper extends ContextWrapper {
    private static final String CHANNEL1_ID = "CHANNEL1_ID";
    private static final String CHANNEL1_NAME = "CHANNEL1_NAME";
    private static final String CHANNEL2_ID = "CHANNEL2_ID";
    private static final String CHANNEL2_NAME = "CHANNEL2_NAME";

    private NotificationManager notificationManager;

    /**
     * Registers notification channels, which can be used later by individual notifications.
     *
     * @param base Application context
     */
    public NotificationHelper(Context base) {
        super(base);

        // Channels exist only from Android O. Below it nothing is created, and the compat builder
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels();
        }
    }

    private NotificationCompat.Builder buildNotification(String title, String desc, int code, String channel)
    {
        // Intent that opens the logger activity
        PendingIntent pendingIntent;

        Intent notificationIntent = new Intent(this,Activity_logger_tab.class);
        // code is the PendingIntent request code, so different codes keep separate PendingIntents
        // for the same activity.
        pendingIntent = PendingIntent.getActivity(this, code, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(getApplicationContext(), channel)
                .setContentTitle(title)
                .setContentText(desc)
                .setSmallIcon(R.drawable.icon_notification)
                .setColor(getResources().getColor(R.color.notify_bg_blue))
                .setContentIntent(pendingIntent)
                .setAutoCancel(false);
    }


    /**
     * Creates two channels,which later supply the correct Android Notification channel ID
     */
    public void createChannels() {
        // Both channels get identical settings. Creating an existing channel id again keeps the
        // settings the user changed.
        int importance = NotificationManager.IMPORTANCE_DEFAULT; // importance must be set , other importance value: IMPORTANCE_NONE/MIN/LOW/DEFAULT/HIGH/MAX

        // channel1
        NotificationChannel notificationChannel1 = new NotificationChannel(CHANNEL1_ID, CHANNEL1_NAME, importance);
        notificationChannel1.enableLights(true);    // Sets whether notifications posted to this channel should display notification lights, on devices that support that feature
        notificationChannel1.enableVibration(true);
        notificationChannel1.setLightColor(getResources().getColor(R.color.colorPrimary));
        notificationChannel1.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        (getNotificationManager()).createNotificationChannel(notificationChannel1);

        // channel2
        NotificationChannel notificationChannel2 = new NotificationChannel(CHANNEL2_ID, CHANNEL2_NAME, importance);
        notificationChannel2.enableLights(true);
        notificationChannel2.enableVibration(true);
        notificationChannel2.setLightColor(getResources().getColor(R.color.colorPrimary));
        notificationChannel2.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        (getNotificationManager()).createNotificationChannel(notificationChannel2);

    }

    public NotificationCompat.Builder getNotification(String title, String desc) {
        // Always uses channel 1 and request code 1, so every notification built here shares one
        // PendingIntent.
        return buildNotification(title, desc, 1, CHANNEL1_ID);
    }

    /**
     * Get the notification manager, created on first use.
     *
     * @return The system service NotificationManager
     */
    public NotificationManager getNotificationManager() {
        // Fetched on first use and cached in the field.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
    /**
     * Precondition: notificationManager must already be set by getNotificationManager, because it
     * is read directly here. On O and later both channels are deleted too.
     */
    public void cancelAll()
    {
        notificationManager.cancelAll();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(CHANNEL1_ID);
            notificationManager.deleteNotificationChannel(CHANNEL2_ID);
        }

    }
}
