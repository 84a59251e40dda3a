package app.gnss;

public abstract class MathUtils {
    /**
     * Compute modulo that cannot be negative.
     */
    public static float positiveModulo(float value, float modulus) {
        // Example: value -7 with modulus 3 gives -7 % 3 = -1, then (-1 + 3) % 3 = 2. A modulus of
        // 0 gives NaN.
        final float mod = value % modulus;
        return (mod + modulus) % modulus;
    }
}
