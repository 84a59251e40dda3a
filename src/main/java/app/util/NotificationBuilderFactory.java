package app.util;

import android.app.Notification;
import android.content.Context;

/**
 * Uses  notification.Builder to create notification
 */
public abstract class NotificationBuilderFactory {
    /**
     *  Create notification builder
     *
     * @param context   application context
     * @param id        channel id
     *
     * @return notification builder
     */
    public static Notification.Builder createBuilder(Context context, String id) {
        // Uses the constructor that takes a channel id, which exists from API 26.
        return new Notification.Builder(context, id);
    }
}
