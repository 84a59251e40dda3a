/*
 * Base for callable references. It holds a receiver, an owner class, a name, a signature and a
 * top-level flag, and gets its reflected form lazily from computeReflected in the subclass. The
 * result is cached in a transient field, so after deserialization the cache is empty and is
 * rebuilt on first use.
 */
package reflection;

import reflect.ReflectiveCallable;
import reflect.ReflectiveFunction;

import java.io.Serializable;

public abstract class CallableBase implements ReflectiveCallable, Serializable {
    public static final Object NO_RECEIVER = NoReceiver.INSTANCE;
    private transient ReflectiveCallable reflectedCache;
    protected final Object receiver;
    private final Class owner;
    private final String name;
    private final String signature;
    private final boolean topLevel;

    protected abstract ReflectiveCallable computeReflected();

    private static class NoReceiver implements Serializable {
        private static final NoReceiver INSTANCE = new NoReceiver();
    }

    protected CallableBase(Object receiver, Class owner, String name, String signature, boolean topLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.topLevel = topLevel;
    }

    /**
     * Computes on first call and reuses the stored value after that.
     */
    public ReflectiveCallable getReflected() {
        ReflectiveCallable cached = this.reflectedCache;
        if (cached == null) {
            cached = computeReflected();
            this.reflectedCache = cached;
        }
        return cached;
    }

    public Object getReceiver() {
        return this.receiver;
    }

    public String getName() {
        return this.name;
    }

    /**
     * A null owner gives null. When topLevel is true the owner is wrapped as a package, otherwise
     * as a class.
     */
    public ReflectiveFunction getOwner() {
        if (this.owner == null) {
            return null;
        }
        if (this.topLevel) {
            return ReflectionFactory.createPackage(this.owner);
        }
        return ReflectionFactory.createClass(this.owner);
    }

    public String getSignature() {
        return this.signature;
    }
}
