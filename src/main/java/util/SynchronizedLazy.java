/*
 * Computes a value on the first getValue call and returns that same value afterwards, using
 * double-checked locking. A volatile read skips the lock once the value is set, and a second check
 * inside the lock lets only one thread run the initializer. UninitializedValue.INSTANCE marks the
 * unset state, so a null result is cached too.
 */
package util;

import java.io.Serializable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Lazy value computed once by the initializer, guarded by the lock.
 */
final class SynchronizedLazy implements Lazy, Serializable {
    private Function0 initializer;
    private volatile Object value;
    private final Object lock;

    public SynchronizedLazy(Function0 initializer, Object lock) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");

        this.initializer = initializer;
        this.value = UninitializedValue.INSTANCE;
         // Without a lock argument, the object itself is the monitor.
         this.lock = lock == null ? this : lock;
    }

    public boolean isInitialized() {
        return value != UninitializedValue.INSTANCE;
    }

    @Override
    public Object getValue() {
        Object currentValue = this.value;
        Object result;
        if (currentValue != UninitializedValue.INSTANCE) {
            return currentValue;
        }

        synchronized(this.lock) {
            Object lockedValue = this.value;
            // Another thread may have stored the value between the unlocked read and taking the
            // lock.
            if (lockedValue == UninitializedValue.INSTANCE) {
                Function0 init = this.initializer;
                Intrinsics.checkNotNull(init);
                // If invoke throws, value stays unset and initializer is kept, so the next call
                // tries again.
                result = init.invoke();
                value = result;
                // Dropping the function frees whatever it captured; isInitialized looks only at
                // value.
                initializer = null;
            } else {
                result = lockedValue;
            }

        }

        return result;
    }

    @Override
    public String toString() {
        // Never forces the computation; it reads getValue only once the value is set.
        return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }

    // Default-argument constructor: bit 2 of mask means no lock was given
    public SynchronizedLazy(Function0 initializer, Object lock, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 passes a null lock, so the object locks on itself; mask 0 keeps the
        // given lock.
        this(initializer, (mask & 2) != 0 ? null : lock);
    }
}
