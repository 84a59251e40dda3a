/*
 * Keeps a single fixed integer resource id as a constant.
 */
package app.paths;

public abstract class MiscRes {
    public static final int resourceId = 2131623941;
}
