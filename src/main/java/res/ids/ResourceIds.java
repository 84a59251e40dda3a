/*
 * Declares a single integer constant, resourceId, with no other members.
 */
package res.ids;

public abstract class ResourceIds {
   public static final int resourceId = 2131296954;
}
