/*
 * Holds layout resource ids; GroupedAdapter inflates layoutItem for each row.
 */
package app.ui;

public abstract class LayoutIds {
    public static final int layoutGroup;
    public static final int layoutHeader;
    public static final int layoutItem;

    static {
        layoutGroup = 2131492894;
        layoutHeader = 2131492990;
        layoutItem = 2131492991;
    }
}
