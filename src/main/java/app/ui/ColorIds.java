/*
 * Holds the color resource id that EdgeToEdge applies to the status bar.
 */
package app.ui;

public abstract class ColorIds {
    public static final int statusBarColor;

    static {
        statusBarColor = 2131099704;
    }
}
