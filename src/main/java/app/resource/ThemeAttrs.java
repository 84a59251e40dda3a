package app.resource;

/**
 * Exposes seven fixed integers as one public static array shared by every reader.
 */
public abstract class ThemeAttrs {
    public static final int[] attrs = {
            2130969476,
            2130969477,
            2130969478,
            2130969479,
            2130969480,
            2130969481,
            2130969482
    };
}
