/*
 * Exposes one int id, assigned once in the static initializer.
 */
package app.res;

/**
 * Info: App resources
 */

public abstract class ResourceIds {
    public static final int layoutId;

    static {
        layoutId= 2130969464;
    }
}
