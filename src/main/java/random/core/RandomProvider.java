/*
 * Base class for sources of bounded random ints. Default is a DefaultSource that forwards each
 * nextInt to the delegate taken once, at class load, from platform.PlatformSupport.
 */
package random.core;

import java.io.Serializable;

public abstract class RandomProvider {
   public static final RandomProvider.DefaultSource Default = new RandomProvider.DefaultSource();
   private static final RandomProvider delegate = platform.PlatformSupport.implementations.defaultRandom();

   public static final RandomProvider getDelegate() {
      return delegate;
   }

   public abstract int nextInt(int bound);

   public static final class DefaultSource extends RandomProvider implements Serializable {
      @Override
      public int nextInt(int bound) {
         return RandomProvider.getDelegate().nextInt(bound);
      }

      private DefaultSource() {
      }
   }
}
