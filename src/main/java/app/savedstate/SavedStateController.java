/*
 * Ties a SavedStateRegistry to an owner's lifecycle. performAttach must run while the owner is
 * still INITIALIZED; it registers a Recreator and attaches the registry. performRestore attaches
 * on demand if that has not happened, then hands the bundle to the registry, but only before the
 * owner reaches STARTED. saveState writes the registry's state into the given bundle.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

import reflection.DefaultConstructorMarker;

public final class SavedStateController {
    /**
     * Shared factory; every create call builds a new controller and caches nothing.
     */
    public static final SavedStateController.SavedStateControllerFactory factory = new SavedStateController.SavedStateControllerFactory((DefaultConstructorMarker)null);
    private final SavedStateOwner owner;
    private final SavedStateRegistry registry;
    /**
     * Becomes true once performAttach has succeeded, which lets performRestore attach lazily only
     * on its first call.
     */
    private boolean restored;

    private SavedStateController(SavedStateOwner owner) {
        this.owner = owner;
        this.registry = new SavedStateRegistry();
    }

    /**
     * The marker argument is ignored; this only delegates to the private constructor.
     */
    public SavedStateController(SavedStateOwner owner, DefaultConstructorMarker marker) {
        this(owner);
    }

    public static final SavedStateController create(SavedStateOwner owner) {
        return factory.create(owner);
    }

    public final SavedStateRegistry getSavedStateRegistry() {
        return this.registry;
    }

    public final void performAttach() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Any other state throws, so attaching after the owner has moved on (for example to
        // CREATED) fails.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        } else {
            lifecycle.a(new Recreator(this.owner));
            this.registry.performAttach(lifecycle);
            this.restored = true;
        }
    }

    public final void performRestore(Bundle savedState) {
        if (!this.restored) {
            this.performAttach();
        }

        Lifecycle lifecycle = this.owner.getLifecycle();
        // Restoring is allowed only below STARTED: INITIALIZED or CREATED pass, while STARTED or
        // RESUMED throw with the current state in the message.
        if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            this.registry.f(savedState);
        } else {
            String message = "performRestore cannot be called when owner is " + lifecycle.getCurrentState();
            throw new IllegalStateException(message);
        }
    }

    /**
     * The caller's bundle is passed straight to the registry.
     */
    public final void saveState(Bundle outBundle) {
        this.registry.g(outBundle);
    }

    public static final class SavedStateControllerFactory {
        private SavedStateControllerFactory() {
        }

        public SavedStateControllerFactory(DefaultConstructorMarker marker) {
            this();
        }

        public final SavedStateController create(SavedStateOwner owner) {
            return new SavedStateController(owner, (DefaultConstructorMarker)null);
        }
    }
}
