/*
 * Id plus flags; withFlags changes this object and returns it for chaining.
 */
package app.core;

public class IntParams {
    public int id;
    public int flags = 0;

    public IntParams(int id) {
        this.id = id;
    }

    public IntParams withFlags(int flags) {
        this.flags = flags;
        return this;
    }
}
