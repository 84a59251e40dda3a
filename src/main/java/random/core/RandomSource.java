/*
 * Implements nextInt by asking the Random that each subclass returns from getRandom.
 */
package random.core;

import java.util.Random;

public abstract class RandomSource extends RandomProvider {
   @Override
   public int nextInt(int bound) {
      return this.getRandom().nextInt(bound);
   }

   public abstract Random getRandom();
}
