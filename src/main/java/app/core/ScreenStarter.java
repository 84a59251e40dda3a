package app.core;

import android.content.Context;
import android.content.Intent;

import app.util.CipherUtils;

/**
 * Handles launching screens based on encoded class identifiers.
 */
public abstract class ScreenStarter {

    /**
     * Starts the first encoded activity.
     */
    public static void startPrimaryScreen(Context ctx) {
        // Encoded label for the target activity
        DecodedResult label = new DecodedResult();
        // Key "2". The decoded text must be a fully qualified class name.
        CipherUtils.decodeSecretAsync("348d4Tl4tavoU7AG4Ameh2jy0TjjKMfbKrUu39K054MTcY", "2", label);

        try {
            Class<?> targetClass = Class.forName(label.getText());
            Intent intent = new Intent(ctx, targetClass);
            // Any exception from lookup or launch is ignored, so failure is silent.
            ctx.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Starts the second encoded activity.
     */
    public static void startSecondaryScreen(Context ctx) {
        // Encoded label for the target activity
        DecodedResult label = new DecodedResult();
        // Same pattern as startPrimaryScreen, with a different encoded name and the same key.
        CipherUtils.decodeSecretAsync("837o9Hr9ekppZ7MW5cpud7jo8QraNCfsPsWc67I298AWkM", "2", label);

        try {
            Class<?> targetClass = Class.forName(label.getText());
            Intent intent = new Intent(ctx, targetClass);
            ctx.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
