/*
 * Holds three fixed integer ids as named constants; nothing here computes them.
 */
package app.resource;

/** Resource ids. */
public abstract class ResourceIds {

  public static final int firstId = 2131296493;

  public static final int secondId = 2131296812;

  public static final int thirdId = 2131296959;

}
