/*
 * Creates ViewModels from a list of initializers, each pairing a model class with a creator that
 * takes the creation extras. The one-argument create falls back to the interface default. The
 * two-argument create runs every initializer whose class equals the requested one, and throws
 * IllegalArgumentException when none yields a ViewModel.
 */
package viewmodel.factory;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Objects;

public final class ViewModelFactory implements ViewModelProvider.Factory {
   private final ModelInitializer[] initializers;

   public ViewModelFactory(ModelInitializer... initializers) {
      this.initializers = initializers;
   }

   @Override
   public ViewModel create(Class modelClass) {
      return ViewModelProvider.Factory.super.create(modelClass);
   }

   @Override
   public ViewModel create(Class modelClass, ModelExtras extras) {
      ViewModel vm = null;
      ModelInitializer[] list = this.initializers;
      int count = list.length;

      // The loop has no break, so with duplicate entries the last match wins, even when it returns
      // a non-ViewModel and resets vm to null.
      for(int i = 0; i < count; ++i) {
         ModelInitializer initializer = list[i];
         if (Objects.equals(initializer.getModelClass(), modelClass)) {
            Object model = initializer.getCreator().invoke(extras);
            vm = model instanceof ViewModel ? (ViewModel)model : null;
         }
      }

      if (vm != null) {
         return vm;
      } else {
         throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
      }
   }
}
