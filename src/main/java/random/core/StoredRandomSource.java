/*
 * Supplies the Random kept in its own Storage object, cast from storage.get().
 */
package random.core;

import java.util.Random;

public final class StoredRandomSource extends RandomSource {
   private final Storage storage = new Storage();

   @Override
   public Random getRandom() {
      return (Random)this.storage.get();
   }
}
