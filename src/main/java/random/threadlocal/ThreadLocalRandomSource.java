/*
 * Supplies ThreadLocalRandom.current(), so each calling thread draws from its own generator
 * without shared state.
 */
package random.threadlocal;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import random.core.RandomSource;

public final class ThreadLocalRandomSource extends RandomSource {
   @Override
   public Random getRandom() {
      return ThreadLocalRandom.current();
   }
}
