package app.util;

import android.content.Context;

import app.paths.AlertHelper;

/**
 * A message dialog with one OK button.
 */
public abstract class MessageDialog {
    public static void show(Context context, String title, String message) {
        AlertHelper.showMessage(context, title, message, 0);
    }
}
