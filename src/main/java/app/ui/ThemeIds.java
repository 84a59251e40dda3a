/*
 * Holds the constant int themeAttr, assigned once in a static initializer.
 */
package app.ui;

public abstract class ThemeIds {
    public static final int themeAttr;

    static {
        themeAttr = 2130771992;
    }
}
