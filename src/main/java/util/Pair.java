/*
 * Holds two final values of any types with value equality. Pairs are equal when both first and
 * second match under Intrinsics.areEqual, and hashCode combines the same two fields.
 * component1/getFirst and component2/getSecond return the same fields.
 */
package util;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Helper class to hold two values.
 *
 * @param <A> Type of the first value.
 * @param <B> Type of the second value.
 *
 * @property first First value.
 * @property second Second value.
 */
public final class Pair<A, B> implements Serializable {

    private final A first;

    private final B second;

    public Pair(final A a, final B b) {
this.first = a;
this.second = b;
    }

    public final A component1() {
        return first;
    }

    public final B component2() {
        return second;
    }

    public final A getFirst() {
        return this.first;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }

        Pair other = (Pair) o;
        // areEqual treats two nulls as equal and calls equals otherwise, so null fields never
        // throw here.
        if (!Intrinsics.areEqual(this.first, other.first)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.second, other.second)) {
            return false;
        }
        return true;
    }

    public final B getSecond() {
        return this.second;
    }

    @Override
    public int hashCode() {
        Object first = this.first;
        int result = first != null ? first.hashCode() : 0;
        // With a first hash of 1 and a second hash of 2, the result is 31*1+2 = 33. A null field
        // counts as 0.
        result = 31 * result;
        Object second = this.second;
        result += second != null ? second.hashCode() : 0;
        return result;
    }

    @Override
    public String toString() {
        // For first 1 and second "b" this gives "(1, b)". Null fields print as "null".
        return "(" + first + ", " + second + ")";
    }
}
