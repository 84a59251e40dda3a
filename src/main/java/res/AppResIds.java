/*
 * Holds three fixed integer constants that other code can reference.
 */
package res;

public abstract class AppResIds {
    public final static int resIdFirst = 2130968620;
    public final static int resIdSecond = 2130969171;
    public final static int resIdThird = 2130969401;
}
