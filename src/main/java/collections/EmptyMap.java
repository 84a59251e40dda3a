/*
 * Provides one shared map that holds nothing and refuses every change. Lookups report absence, the
 * key and entry views are the shared EmptySet and the values view is the shared EmptyList, and all
 * four mutators (clear, remove, put, putAll) throw UnsupportedOperationException.
 */
package collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * An empty read-only map singleton.
 */
final class EmptyMap implements Map, Serializable, KMappedMarker {
    /**
     * The constructor is private, so this is the only instance and callers all share it.
     */
    public static final EmptyMap INSTANCE = new EmptyMap();

    private EmptyMap() {
    }

    public boolean containsVoid(Void value) {
        Intrinsics.checkNotNullParameter(value, "value");
        return false;
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean containsKey(Object key) {
        return false;
    }

    @Override
    public final boolean containsValue(Object value) {
        // A null value fails the instanceof test, so it gets false here and never reaches the null
        // check in containsVoid; every other path also ends in false.
        if (!(value instanceof Void)) {
            return false;
        }
        return containsVoid((Void)value);
    }

    @Override
    public Void get(Object o) {
        // Every key reads as absent, so the result is always null.
        return null;
    }

    public Set getEntries() {
        return EmptySet.INSTANCE;
    }

    @Override
    public final Set entrySet() {
        return getEntries();
    }

    @Override
    public boolean equals(Object o) {
        // Equal to any map with no entries, of any class, as the Map contract requires for two
        // empty maps.
        return o instanceof Map && ((Map)o).isEmpty();
    }

    public Set getKeys() {
        return EmptySet.INSTANCE;
    }

    public int getSize() {
        return 0;
    }

    public Collection getValues() {
        return EmptyList.INSTANCE;
    }

    @Override
    public int hashCode() {
        // Map hash codes are the sum of the entry hashes, and an empty sum is 0. This keeps
        // hashCode consistent with equals against other empty maps.
        return 0;
    }

    @Override
    public Void remove(Object o) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public final Set keySet() {
        return getKeys();
    }

    @Override
    public Object put(Object k, Object v) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void putAll(Map m) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final int size() {
        return getSize();
    }

    @Override
    public String toString() {
        return "{}";
    }

    @Override
    public final Collection values() {
        return getValues();
    }
}
