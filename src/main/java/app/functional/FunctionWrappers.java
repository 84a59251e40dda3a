package app.functional;

import functional.Initializer;
import functional.ValueMapper;
import reflection.FunctionBase;

abstract class FunctionWrappers extends FunctionWrappersBase {

    /**
     * Ensures that [instance] is wrapped in a `FunctionWrapper`.
     * If it is already wrapped, it is returned without being wrapped again.
     *
     * @return The wrapped form of [instance].
     */
    public static final Function ensureWrapped(Function instance) {
        // Already wrapped: return it as it is.
        return instance instanceof FunctionWrapper
                ? instance
                : new FunctionWrapper(instance);
    }

    /**
     * Builds a wrapped [Function] from an [Initializer].
     * @param nextFunction the [Initializer] you're wrapping.
     * @return a wrapped [Function] whose mapper ignores its argument and calls [nextFunction].
     */
    public static Function fromFunction(final Initializer nextFunction) {
        // Each call defines a mapper bound to its own nextFunction. Nothing is cached: every map
        // call runs nextFunction.get() again.
        final class NextValueMapper extends FunctionBase implements ValueMapper {
            NextValueMapper() {
                super(1);
            }

            @Override
            public final Object map(Object it) {
                return nextFunction.get();
            }
        }

        // The adapter is always new, so it is wrapped unless FunctionAdapter is itself a
        // FunctionWrapper.
        return ensureWrapped(new FunctionAdapter(nextFunction, new NextValueMapper()));
    }

}
