package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;

import com.norritec.nmeatools.R;

/**
 * Creates two channels, with "default" and "second" Android Notification channel ID
 */
public class DefaultNotifier extends ContextWrapper {
    private NotificationManager notificationManager;

    /**
     * Registers notification channels, which can be used later by individual notifications.
     *
     * @param base Application context
     */
    public DefaultNotifier(Context base) {
        // Creating channels without a version check means this class needs API 26 or later.
        super(base);

        // create android channel.
        {
            ChannelInitializer.prepareChannel();
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // "default" uses default importance, green light and a private lock-screen view.
            // buildNotification posts only to this channel.
            NotificationChannel channel = new NotificationChannel("default", getString(R.string.noti_channel_default), importance);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            getNotificationManager().createNotificationChannel(channel);
        }

        // another channel.
        {
            ChannelInitializer.prepareChannel();
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // "second" uses high importance, blue light and a fully public lock-screen view.
            NotificationChannel channel = new NotificationChannel("second", getString(R.string.noti_channel_second), importance);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            getNotificationManager().createNotificationChannel(channel);
        }
    }

    /**
     * Get the notification manager.
     * <p>
     * Utility method as this helper works with it a lot.
     *
     * @return The system service NotificationManager
     */
    private NotificationManager getNotificationManager() {
        if (null == notificationManager) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    /**
     * Get a small icon.
     *
     * @return Small icon resource ID
     */
    private int getIconResId() {
        // A platform drawable, so no app resource is needed.
        return android.R.drawable.stat_notify_chat;
    }

    /**
     * Build a notification.
     *
     * @param title Title text
     * @param text  Content text
     */
    public Notification.Builder buildNotification(String title, String text) {
        NotifierInitializer.prepareNotification();
        // Auto-cancel removes the notification once the user taps it.
        return NotificationBuilderFactory.createBuilder(getApplicationContext(), "default")
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(getIconResId())
                .setAutoCancel(true);
    }

}
