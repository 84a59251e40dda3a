/*
 * Holds prepareNotification, an empty static hook that runs no code.
 */
package app.util;

/**
 * Do nothing
 */
public abstract class NotifierInitializer {
    public static void prepareNotification() {
    }
}
