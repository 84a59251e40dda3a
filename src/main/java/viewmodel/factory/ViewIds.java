/*
 * Declares a single integer constant, value, with no other members.
 */
package viewmodel.factory;

public abstract class ViewIds {
   public static final int value = 2131296957;
}
