/*
 * Holds the constant ints styleDefault and styleDialog, assigned once in a static initializer.
 */
package app.ui;

public abstract class StyleIds {
    public static final int styleDefault;
    public static final int styleDialog;

    static {
        styleDefault = 2131886178;
        styleDialog = 2131886180;
    }
}
