/*
 * Holds prepareChannel, an empty static hook that runs no code.
 */
package app.util;

/**
 * Do nothing
 */
public abstract class ChannelInitializer {
    public static void prepareChannel() {
    }
}
