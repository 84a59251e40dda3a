/*
 * Function reference that adds arity and flags to CallableBase. Equality checks name, signature,
 * flags, arity, receiver and owner, while hashCode uses only owner, name and signature.
 */
package reflection;

import reflect.FunctionBase;
import reflect.ReflectiveCallable;

public abstract class FunctionReference extends CallableBase implements FunctionMarker, FunctionBase {
    private final int arity;
    private final int flags;

    public FunctionReference(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        // Bit 0 of the raw flags becomes topLevel and the remaining bits are stored. For example,
        // flags 5 (binary 101) gives topLevel true and a stored value of 2.
        super(receiver, owner, name, signature, (flags & 1) == 1);
        this.arity = arity;
        this.flags = flags >> 1;
    }

    @Override
    protected ReflectiveCallable computeReflected() {
        return ReflectionFactory.function(this);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof FunctionReference) {
            FunctionReference that = (FunctionReference) other;
            return getName().equals(that.getName()) && getSignature().equals(that.getSignature()) && this.flags == that.flags && this.arity == that.arity && IntrinsicsKt.areEqual(getReceiver(), that.getReceiver()) && IntrinsicsKt.areEqual(getOwner(), that.getOwner());
        } else if (other instanceof FunctionBase) {
            return other.equals(getReflected());
        } else {
            return false;
        }
    }

    /**
     * Receiver, arity and flags are left out. For example, with a null owner the result is
     * name.hashCode() * 31 + signature.hashCode().
     */
    public int hashCode() {
        int owner_part;
        if (getOwner() == null) {
            owner_part = 0;
        } else {
            owner_part = getOwner().hashCode() * 31;
        }
        return ((owner_part + getName().hashCode()) * 31) + getSignature().hashCode();
    }

    public String toString() {
        ReflectiveCallable reflected = getReflected();
        // When the reflected form is a separate object, its text is used. Otherwise fixed text is
        // built, naming "<init>" as a constructor.
        if (reflected != this) {
            return reflected.toString();
        }
        if ("<init>".equals(getName())) {
            return "constructor (" + "Kotlin reflection is not available" + ")";
        }
        return "function " + getName() + " (" + "Kotlin reflection is not available" + ")";
    }
}
