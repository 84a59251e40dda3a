/*
 * Fixed integer color resource ids; colorStatusBar is read by EdgeToEdgeHelper.
 */
package app.paths;

public abstract class ColorRes {
    public static final int colorStatusBar = 2131099704;

    public static final int colorPrimary = 2131100477;
    public static final int colorAccent = 2131100478;

}
